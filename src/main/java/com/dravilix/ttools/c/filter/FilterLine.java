package com.dravilix.ttools.c.filter;

import com.dravilix.ttools.TextToolsApp2;
import com.dravilix.ttools.catalog.BomTree;
import com.dravilix.ttools.catalog.CadComponent;
import com.dravilix.ttools.catalog.CadComponent2;
import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.model.LineSerializable;
import com.dravilix.ttools.param.ParamBase;
import com.dravilix.ttools.param.TableParam;
import com.dravilix.ttools.grid.text.TextSplitter;

import java.util.ArrayList;
import java.util.Iterator;

///
/// строка фильтра
///
public class FilterLine
	implements LineSerializable
{
	
	/** равно */
	public final static int MATCH_EXACT = 1;
	/** не равно */
	public final static int MATCH_NONE = 2;
	/** больше */
	public final static int MATCH_BOTH = 3;

	/** больше или равно */
	public final static int MODE_ROW = 4;
	/** меньше */
	public final static int MODE_CELL = 5;
	/** меньше или равно */
	public final static int MODE_NUMERIC = 6;
	/** одинаково в исполнениях */
	public final static int MODE_TABLE = 7;

	/** групповая операция */
	public final static int STATE_ON = 101;
	/** групповая операция */
	public final static int STATE_NEGATED = 102;

	
	/** условие */
	public static final String LABEL_1 = "Равно";
	public static final String LABEL_2 = "Не равно";
	public static final String LABEL_3 = "Больше";
	public static final String LABEL_4 = "Больше или равно";
	public static final String LABEL_5 = "Меньше";
	public static final String LABEL_6 = "Меньше или равно";
	public static final String LABEL_7 = "Одинаково в исполнениях";

	/** логическое условие */
	public static final String LABEL_8 = "И";
	public static final String LABEL_9 = "ИЛИ";

	
	/** операция сравнения */
	protected int lineOp = 0;
	/** групповая операция */
	protected int groupOp = 0;
	/** параметр условия */
	private ParamBase condition = null;
	/** подпараметр */
	private String subName = "";

	/**
	 * буфер для обработки значения условия
	 */
	private static final String[] pairBuffer = new String[2];

	
	/**
	 * конструктор
	 *
	 */
	public FilterLine()
	{}
	
	
	
	/**
	 * возвращает true если данный элемент следует проигнорировать 
	 */
	private boolean isIgnored(CadElement element)
	{
		return TextToolsApp2.matchesSelectedAsm(element);
	}
	
	
	/**
	 * возвращает список элементов, удовлетворяющих условию
	 */
	public BomTree match(BomTree model)
	{
		int matching = 0;
		
		BomTree result = new BomTree(model);
		
		Iterator iter = null;
		
		ParamBase param = null;
		ParamBase current = null;
		CadComponent component = null;
		CadElement node = null;
		CadElement target = null;
		
		CadElement element = null;
		CadElement element2 = null;
		
		ArrayList subs = null;
		
		
		//проверка условий распределения параметров
		iter = model.iterator(false);
		// With no elements to iterate, the fresh tree is returned with no matches.
		if (iter==null) return result;
		if (!iter.hasNext()) return result;
		
		subs = new ArrayList();
			
		//по исполнениям
		if ((lineOp == FilterLine.MODE_TABLE) && model.isMode("TABLE"))
		{
			//выбираем тот столбец, для которого 
			//выполняется параметр
			for (int i=0; i<model.rows.size(); i++)
			{
				element2 = (CadElement)model.rows.get(i);
				// Reset to the first column on every row, because the inner loop leaves element at
				// a later column.
				element = (CadElement)model.items.get(0);
				
				//проверяем - используется ли строка
				if (isIgnored(element2)) continue;
					
				//первая строка
				component = model.findEntry(element, element2);
				
				if (component!=null)
				{
					param = component.findEntryAny(condition.name);
				
					if (param!=null)
					{
						if (!param.editable)
						{
							if (param.getValue().length()!=0)
							{
								subs.clear();
								//первый компонент
								subs.add(component);
			
								//начиная со второго столбца
								for (int j=1; j<model.items.size(); j++)
								{
									//проверяем совпадение оставшихся компонентов
									element = (CadElement)model.items.get(j);

									component = model.findEntry(element, element2);

									if (component==null)
										//если не соответствует модель, то не показываем
										break;
									else
									{
										//текущее значение
										current = component.findEntryAny(condition.name);
									
										if ((current!=null) && current.getValue().equals(param.getValue()))
											subs.add(component);
										else
											break;
									}
								}
							
								//если совпадает, то включаем в результат
								if (subs.size()==model.items.size())
									result.registerAll(subs);
							}
						}	//if (!param.editable)
					}		//if (param!=null)
				}			//if (component!=null)
			}
			
			// This branch always flattens its result, even when nothing matched.
			result.flatten = true;
			return result;
		}
			
		//проверка условий по строкам таблицы
		else if (model.isMode("TABLE"))
		{
			while (iter.hasNext())
			{
				element = (CadElement)iter.next();

				//по строкам
				for (int i=0; i<model.rows.size(); i++)
				{
					node = (CadElement)model.rows.get(i);
					
					//проверяем - используется ли строка
					if (isIgnored(node)) continue;
					
					//если используется, находим строку в исполнении
					component = model.findEntry(element, node);
					if (component!=null)
					{
						for (Iterator pIter=component.collectEntries().iterator(); pIter.hasNext();)
						{
							param = (ParamBase)pIter.next();
						
							if (param!=null)
							{
								if (!param.editable)
								{
									if (param.getValue().length()!=0)
									{
										matching = compareValue(param);
										// Accepted when the result equals lineOp. MODE_NUMERIC
										// also accepts MATCH_EXACT or MODE_CELL (equal or
										// smaller), and MODE_ROW also accepts MATCH_EXACT or
										// MATCH_BOTH (equal or larger). The first accepted
										// parameter registers the component and ends the scan.
										if ((matching==lineOp) ||
											((lineOp == FilterLine.MODE_NUMERIC) && 
											((matching==FilterLine.MATCH_EXACT) || (matching == FilterLine.MODE_CELL))) ||
											((lineOp == FilterLine.MODE_ROW) && 
											((matching==FilterLine.MATCH_EXACT) || (matching == FilterLine.MATCH_BOTH))))
										{
											//добавляем строку
											result.register(component);
											//остальные параметры не проверяем
											break;
										}
									}
								}
							}
						}
					}
				}
				
			}
		}
		
		//проверка условий по отдельным элементам
		else
		{
			//ищем соответствия
			while (iter.hasNext())
			{
				element = (CadElement)iter.next();

				target = element;
				// For elements with flag 32, the parent decides whether to skip. In PART and ASSY
				// modes, target is then replaced below.
				if (element.hasFlag(32))
				{
					//берём родителя элемента
					target = ((CadComponent2)element).parent;
					//проверяем - используется ли родитель
					if (isIgnored(target)) continue;
				}
				
				//режим PART
				if (model.isMode("PART"))
				{
					//текущий тоже
					target = element;
				}
				//режим ASSY
				else if (model.isMode("ASSY"))
				{
					//текущее изделие
					target = model.findEntry(null, element);
				}
					
				//нет цели
				if (target==null) continue;
				
			
				//проверяем параметры
				for (Iterator pIter=target.collectEntries().iterator(); pIter.hasNext();)
				{
					param = (ParamBase)pIter.next();
				
					if (param!=null)
					{
						if (!param.editable)
						{
							if (param.getValue().length()!=0)
							{
								matching = compareValue(param);
								// Same acceptance rule as in the table branch.
								if ((matching==lineOp) ||
									((lineOp==FilterLine.MODE_NUMERIC) && 
									((matching==FilterLine.MATCH_EXACT) || (matching==FilterLine.MODE_CELL))) ||
									((lineOp==FilterLine.MODE_ROW) && 
									((matching==FilterLine.MATCH_EXACT) || (matching==FilterLine.MATCH_BOTH))))
								{
									//добавляем
									if (model.isMode("PART"))
									{
										result.addItem(target);
									}
									else if (model.isMode("ASSY"))
									{
										result.register((CadComponent)target);
									}
									else
									{
										//все строки узла
										result.registerAll(model.rowsFor(target));
									}
									
									//остальные параметры не проверяем
									break;
								}
							}
						}
					}
				}
			}
		
		}
		
		return result;
	}
	
	
	/**
	 * выполняет сравнение значения с условием
	 */
	private int compareValue(ParamBase param)
	{
		// Returns 0 when the parameter is not the condition's parameter or no comparison applies.
		// Otherwise it returns MATCH_EXACT for equal, MODE_CELL when the element's value is
		// smaller, and MATCH_BOTH when it is larger. It returns MATCH_NONE for text that fails a
		// wildcard, or for a value that differs under a MATCH_NONE line op.
		int rc = 0;
		
		//параметры вида tParam
		if (condition.getKey().equals("tParam"))
		{
			if (!param.getReference().equalsIgnoreCase(condition.getReference()))
				//параметр не совпал
				return 0;
		}
		
		//имя параметра не совпало
		if (!param.name.equalsIgnoreCase(condition.name))
			//различается
			return 0;

		//получаем значения
		String sV = param.getValue().toUpperCase().trim();
		// Both sides are uppercased and trimmed, so all text comparisons ignore case and outer
		// spaces.
		String pV = condition.getValue().toUpperCase().trim();
			
		// Both slots start as the condition value, and only slot 1 is read after the split. The
		// buffer is static and shared by all instances.
		pairBuffer[0] = pV;
		pairBuffer[1] = pV;
		
		//обрабатываем значение условия
		TextSplitter.INSTANCE.expandTo(false, pairBuffer);
		
		//значение для сравнения
		pV = pairBuffer[1];
		
		
		//если это текст - сравниваем трактуя * как любой символ
		if (param.getType2()==0)
		{
			// A lone * accepts any value, empty included, because it is checked before the empty
			// test.
			if (pV.equals("*"))
				//любое значение
				rc = FilterLine.MATCH_EXACT;
			
			else if (sV.length()==0)
				rc = 0;
			
			else
			{
				// *X* tests containment, so *BOLT* matches HEX BOLT M8. A value that itself
				// contains * never matches.
				if (pV.startsWith("*") && pV.endsWith("*"))
				{
					//было условие вида *<значение>*
					pV = pV.substring(1);
					pV = pV.substring(0, pV.length()-1);
					
					if (sV.indexOf("*")>=0)
						rc = FilterLine.MATCH_NONE;
					else if (sV.indexOf(pV)>=0)
						rc = FilterLine.MATCH_EXACT;
					else
						rc = FilterLine.MATCH_NONE;
				}
				else
				{
					
					// Prefix form: M8* cuts M8X20 to M8, which then compares equal. A value
					// shorter than the prefix gives MATCH_NONE whatever the line op.
					if (pV.endsWith("*"))  
					{
						//было условие вида <начало>* 
						pV = pV.substring(0, pV.length()-1);
						if (sV.length()<pV.length())
							return FilterLine.MATCH_NONE;
						else
							sV = sV.substring(0, pV.length());
					}
					else if (pV.startsWith("*"))
					{
						//было условие вида *<конец> 
						pV = pV.substring(1);
						if (sV.length()<pV.length())
							return FilterLine.MATCH_NONE;
						else
							sV = sV.substring(sV.length()-pV.length());
					}

					
					//сравниваем оставшиеся значения
					rc = sV.compareTo(pV);
					if (rc==0) 
						rc = FilterLine.MATCH_EXACT;
					else if (lineOp==FilterLine.MATCH_NONE)
						rc = FilterLine.MATCH_NONE;
					else 
					{
						if (rc<0)
							rc = FilterLine.MODE_CELL;
						else if (rc>0)
							rc = FilterLine.MATCH_BOTH;
					}
				}
			}
		} 
		//сравнение как для целого
		else if (param.isType(2))
		{
			int pI = 0;
			int sI = 0;

			try
			{
				// If either side is not an integer, the parameter counts as no match.
				sI = Integer.parseInt(sV);
				pI = Integer.parseInt(pV);
			}
			catch (NumberFormatException nfe)
			{
				return 0;
			}
			
			//флаг типа изделия
			if (param.name.equals("modeltype"))
			{
				// modeltype is compared as bit flags. 6 & 2 gives 2 and matches, while 4 & 2 gives
				// 0 and leaves rc at 0. No ordering result is produced.
				if ((sI & pI)>0)
					rc = FilterLine.MATCH_EXACT;
			}
			//значение
			else
			{
				if (sI == pI)
					rc = FilterLine.MATCH_EXACT;
				else if (lineOp==FilterLine.MATCH_NONE)
					rc = FilterLine.MATCH_NONE;
				else if (sI < pI)
					rc = FilterLine.MODE_CELL;
				else if (sI > pI)
					rc = FilterLine.MATCH_BOTH;
			}
		}
		//сравнение как для дробного
		else if (param.isType(1))
		{
			double pI = 0d;
			double sI = 0d;

			try
			{
				sI = Double.parseDouble(sV);
				pI = Double.parseDouble(pV);
			}
			catch (NumberFormatException nfe)
			{
				return 0;
			}
			
			if (sI == pI)
				rc = FilterLine.MATCH_EXACT;
			else if (lineOp==FilterLine.MATCH_NONE)
				rc = FilterLine.MATCH_NONE;
			else if (sI < pI)
				rc = FilterLine.MODE_CELL;
			else if (sI > pI)
				rc = FilterLine.MATCH_BOTH;
		}
		//логический тип
		else if (param.isType(3))
		{
			if (sV.equals(pV))
				rc = FilterLine.MATCH_EXACT;
			else if (lineOp==FilterLine.MATCH_NONE)
				rc = FilterLine.MATCH_NONE;
			else if (sV.equals("TRUE") && pV.equals("FALSE"))
				rc = FilterLine.MATCH_BOTH;
			else 
				rc = FilterLine.MODE_CELL;
		}
		
		return rc;	
	}	

	
	
	/**
	 * исходное состояние - сброс всех условий
	 */
	public void reset()
	{
		groupOp = 0;
		lineOp = 0;
		condition = null;
	}
	

	/**
	 * возвращает число заданных полей
	 */
	public int countSetFields()
	{
		int count = 0; 

		// A line with a condition, a line op and a non-empty value counts 3, which is what the
		// first line needs; a later line also needs its group op, for 4. MODE_TABLE always counts
		// the value and clears it as a side effect, since that mode compares columns rather than a
		// given value.
		if (groupOp > 0)
			count++;
		if (condition != null)
			count++;
		if (lineOp > 0)
			count++;
		// для сравнения по исполнениям значение сбрасывается
		if (lineOp == MODE_TABLE)
		{
			count++;
			if (condition != null)
				condition.setValue("");
		}
		// 
		else if (condition != null)
		{
			if (condition.getValue().length() > 0)
				count++;
		}
		
		return count;
	}
	
	
	/**
	 * возвращает полное имя параметра
	 */
	public String getQualifiedName()
	{
		String name = "";
		
		if (condition != null)
		{
			name = condition.getReference();
			if (subName.length() > 0)
			{
				// For example, reference BOLT with subName LEN gives BOLT.LEN. With no condition
				// the result is empty.
				name = name + "." + subName;
			}
		}
		return name;
	}
	
	
	/**
	 * возвращает групповую операцию
	 */
	public int getGroupOp()
	{
		return groupOp;
	}

	/**
	 * возвращает операцию сравнения
	 */
	public int getLineOp()
	{
		return lineOp;
	}
	
	/**
	 * возвращает тип параметра условия
	 */
	public int getCondType()
	{
		return condition.getType2();
	}
	
	/**
	 * возвращает значение условия
	 */
	public String getValue()
	{
		if (condition==null)
			return "";
		else
		{
			// A modeltype condition must be a TableParam; its display value is returned instead of
			// the raw value.
			if (condition.name.equals("modeltype"))
				return ((TableParam)condition).getDisplayValue();
			else
				return condition.getValue();
		}
	}
	
	
	/**
	 * задает условие
	 */
	public void setCondition(ParamBase param)
	{
		condition = param;
	}

	/**
	 * задает подпараметр
	 */
	public void setSubName(String subName)
	{
		this.subName = subName;
	}
	

	/**
	 * переключает групповую операцию
	 */
	public void toggleGroupOp()
	{
		// Cycles 0, STATE_ON, STATE_NEGATED, STATE_ON, and never returns to 0.
		if (groupOp == 0) 
		{
			groupOp = STATE_ON;
		} 
		else 
		{
			groupOp = (groupOp == STATE_ON) ?
				STATE_NEGATED : STATE_ON;
		}
	}
	
	/**
	 * устанавливает групповую операцию
	 */
	public void setGroupOp(int value)
	{
		groupOp = value;
	}
	
	/**
	 * устанавливает операцию сравнения
	 */
	public void setLineOp(int value)
	{
		lineOp = value;
	}
	
	
	/**
	 * устанавливает тип параметра условия
	 */
	public void setCondOp(int value)
	{
		condition.setType(value);
	}
	
	/**
	 * устанавливает значение условия
	 */
	public void setValue(String value)
	{
		// Requires a condition; the value is trimmed before it is stored.
		condition.setValue(value.trim());
	}
	
	/**
	 * условие
	 */
	public ParamBase getCondition()
	{
		return condition;
	}
	

	/**
	 * заполняет поля класса из массива
	 */
	public void fromLines(ArrayList lines)
	{
		String line = "";
		String c = "";
		
		int size = lines.size();
		boolean param = false;
		
		String name = "";
		String value = "";
		
		for (int i=0; i<size; i++)
		{
			line = (String)lines.get(i);
			c = TextToolsApp2.extractTagValue(line);
			
			if (line.startsWith("<fOP>"))
			{
				// Integer.parseInt throws NumberFormatException on a non-numeric op tag.
				groupOp = Integer.parseInt(c);
			}
			else if (line.startsWith("<flOP>"))
			{
				lineOp = Integer.parseInt(c);
			}
			else if (line.startsWith("<param>"))
			{
				param = true;
			}
			else if (param && line.startsWith("<name>"))
			{
				// name and value are read only inside <param>; subName is read anywhere.
				name = TextToolsApp2.unescapeXml(c);
			}
			else if (line.startsWith("<subName>"))
			{
				subName = TextToolsApp2.unescapeXml(c);
			}
			else if (param && line.startsWith("<value>"))
			{
				value = TextToolsApp2.unescapeXml(c);
			}
			else if (param && line.startsWith(TextToolsApp2.closingTag("<param>")))
			{
				param = false;
			}
		}

		// If the name resolves to nothing, condition stays null and the stored value is lost.
		condition = TextToolsApp2.resolveElement(name);
		
		//задаем значение параметру
		if (condition!=null)
			condition.setValue(value);
	}

	
	/**
	 * возвращает массив со всеми полями в упакованном виде
	 */
	public ArrayList toLines()
	{
		ArrayList lines = null;
	
		lines = new ArrayList();
		
		//условие
		lines.add(TextToolsApp2.wrapInTag(groupOp, "<fOP>"));
		lines.add(TextToolsApp2.wrapInTag(lineOp, "<flOP>"));
		lines.add("<param>");
		// Requires a non-null condition. subName is written only when non-empty, and fromLines
		// then leaves that field as it was.
		lines.add(TextToolsApp2.wrapStringInTag(TextToolsApp2.xmlEscape(condition.getReference()), "<name>"));
		
		//подпараметр
		if (subName.length()>0)
			lines.add(TextToolsApp2.wrapStringInTag(TextToolsApp2.xmlEscape(subName), "<subName>"));
		
		//значение
		lines.add(TextToolsApp2.wrapStringInTag(TextToolsApp2.xmlEscape(condition.getValue()), "<value>"));
		lines.add(TextToolsApp2.closingTag("<param>"));
		
		return lines;
	}
}
