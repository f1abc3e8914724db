package com.dravilix.ttools.c.filter;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.BomTree;
import com.dravilix.ttools.model.LineSerializable;

import java.util.ArrayList;

///
/// список условий фильтрации
///
public class FilterGroup
	implements LineSerializable
{
	private ArrayList items = new ArrayList();
	
	
	///
	/// применяет фильтры и возвращает список соответствий
	///
	public BomTree apply(BomTree model_in)
	{
		
		BomTree result = new BomTree(model_in);
		BomTree matches = null;
		FilterLine item = null;
		
		//прогоняем фильтры по очереди
		for (int i=0; i<items.size(); i++)
		{
			item = (FilterLine)items.get(i);
			
			// Lines with group op 0 or STATE_NEGATED add their matches to the result; any other
			// value, STATE_ON included, removes them. Every line is matched against the unfiltered
			// input, not against the result built so far.
			if ((item.groupOp==0) || (item.groupOp==FilterLine.STATE_NEGATED))
			{
				
				matches = item.match(model_in);
				//добавляем совпадения к общей выборке
				result.merge(matches);
				
				// Once any line's matches are flattened, the whole result stays flattened.
				if (matches.flatten) result.flatten = true;
			}
			else
			{
				matches = item.match(model_in);
				result.removeMatching(matches);
				if (matches.flatten) result.flatten = true;
				
			}
		}
		
		//убираем пустые ветви
		result.prune();
	
		return result;
	}
	
	
	///
	/// удаляет пустые фильтры
	///
	public void removeEmptyItems()
	{
		// Runs backwards so removals don't shift the indices still to be checked.
		for (int i=items.size()-1; i>=0; i--)
		{
			if (((FilterLine)items.get(i)).getCondition()==null)
			{
				items.remove(i);
			}
		}
		//обновляем
		if (items.size()>0)
			((FilterLine)items.get(0)).setGroupOp(0);
	}
	
	
	///
	/// удаляет неполные фильтры
	///
	public void removeInvalidItems()
	{
	
		int count = 0;
			
		// Runs backwards so removals don't shift unchecked indices. The rule uses the original
		// index: a line at index 1 must have 4 fields even if index 0 is then removed and it
		// becomes first, after which its group op is reset to 0. countSetFields also clears the
		// value of MODE_TABLE lines.
		for (int i=items.size()-1; i>=0; i--)
		{
			count = ((FilterLine)items.get(i)).countSetFields();
			if (i == 0)
			{
				//у первого строки должно быть задано 3 поля
				if (count < 3)
				{
					items.remove(i);
				}
			}
			else
			{	
				//у остальных строк должно быть задано 4 поля
				if (count != 4)
				{
					items.remove(i);
				}
			}
		}
		
		//обновляем
		if (items.size()>0)
			((FilterLine)items.get(0)).setGroupOp(0);
	}
	
	
	///
	/// добавляет фильтр
	///
	public void addItem(FilterLine item)
	{
		items.add(item);
	}

	///
	/// добавляет фильтр по индексу
	///
	public void insertItem(int index, FilterLine item)
	{
		items.add(index, item);
	}
	
	
	///
	/// удаляет фильтр по индексу
	///
	public void removeItem(int index)
	{
		items.remove(index);
	}	
	
	
	///
	/// возвращает фильтр по индексу
	///
	public FilterLine getItem(int index)
	{
		return (FilterLine)items.get(index);
	}
	
	
	///
	/// возвращает число фильтров
	///
	public int getItemCount()
	{
		return items.size();
	}
	
	
	///
	/// заполняет список фильтров из массива строк
	///
	public void fromLines(ArrayList lines)
	{
		String line = null;
		
		int size = lines.size();
		
		for (int i=0; i<size; i++)
		{
			line = (String)lines.get(i);
			
			if (line.startsWith("<fltrLines>"))
			{
				ArrayList flines = TextToolsApp2.collectChildren(lines, i);
				
				for (int j=0; j<flines.size(); j++)
				{
					line = (String)flines.get(j);
					
					if (line.startsWith("<fltrLine>"))
					{
						ArrayList sublines = TextToolsApp2.collectChildren(flines, j);
						
						FilterLine item = new FilterLine();
						item.fromLines(sublines);
						items.add(item);
						
						// Moves j past this block's child lines, so they are not read again as
						// top-level lines.
						j += sublines.size()+1;
					}
				}
				
				i += flines.size()+1;
			}
		}
		
	}
	
	

	///
	/// возвращает список фильтров в виде массива строк
	///
	public ArrayList toLines()
	{
		ArrayList lines = null;
	
		// Serialising changes the group. Lines with no condition are dropped first, which also
		// keeps item.toLines from reading a null condition.
		lines = new ArrayList();
		
		//условие
		removeEmptyItems();
		
		FilterLine item = null;
		
		//возвращаемый массив
		lines.add("<fltrLines>");
		for (int i=0; i<items.size(); i++)
		{
			lines.add("<fltrLine>");
			item = getItem(i);
			lines.addAll(item.toLines());
			lines.add(TextToolsApp2.closingTag("<fltrLine>"));
		}
		lines.add(TextToolsApp2.closingTag("<fltrLines>"));
		
		return lines;
	}
	

}
