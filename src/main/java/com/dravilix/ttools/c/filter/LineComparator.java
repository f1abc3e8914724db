package com.dravilix.ttools.c.filter;

import com.dravilix.ttools.catalog.CadElement;
import com.dravilix.ttools.param.ParamBase;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Для определения порядка элементов BOM
 */
public class LineComparator implements Comparator {
	String key = null;
	/**
	 * Maps index 0 after every positive index. For example, 0, 3, 1 sorts as 1, 3, 0.
	 */
	private static final int ZERO_SORT_VALUE = 999999999; 
	
	public LineComparator(String key) {
		this.key = key;
	}

	/**
	 * Метод сравнивает строковые значения ключа сортировки.
	 * Если обе строки содержат числа, то выполнять сравнение как числовые.
	 * @return результат сравнения
	 */
	public int compare(Object o1, Object o2) {
		CadElement comp1 = (CadElement) o1;
		CadElement comp2 = (CadElement) o2;
		ParamBase param1 = comp1.findEntryAny(key);
		ParamBase param2 = comp2.findEntryAny(key);
		// A missing parameter on either side makes the elements equal.
		if (param1 == null || param2 == null) {
			// не с чем сравнивать
			return 0;
		}
		String sv1 = param1.getValue();
		String sv2 = param2.getValue();
		if (key.equals("index")) {
			// числовая сортировка
			int num1 = Integer.parseInt(sv1);
			int num2 = Integer.parseInt(sv2);
			num1 = num1 == 0 ? ZERO_SORT_VALUE : num1;
			num2 = num2 == 0 ? ZERO_SORT_VALUE : num2;
			return num1 - num2;
		}
		else if (sv1.equals(sv2)) {
			// Equal text puts the higher version first.
			return (param2.version - param1.version);
		}		
		
		/* Сравнение данных:
			- одному числу соответствует одна строка (2 == 02 => "02" == "2" )
			- производим выделение числовых частей для сравнения
		*/
		ArrayList parts1 = splitNumericParts(sv1);
		ArrayList parts2 = splitNumericParts(sv2);
		
		int seq1 = parts1.size();
		int seq2 = parts2.size();
		int minseq = seq1 > seq2 ? seq2 : seq1;
		for(int i = 0; i < minseq; i ++) {
			/* Будем считать, что наборы даннвх в наборах имеют 
			   последовательные чередующиеся числовые и буквенные поля. */
			sv1 = (String) parts1.get(i);
			sv2 = (String) parts2.get(i);
			if (sv1.equals(sv2)) {
				continue;
			}			
			else {
				// сравниваем текущие поля как числа
				int r1, r2;
				try {
					// trim is needed because spaces are grouped with digits when splitting.
					r1 = Integer.parseInt(sv1.trim());
				} catch(NumberFormatException e1) {
					// строки не содержат чисел
					return sv1.compareTo(sv2);
				}
				try {
					r2 = Integer.parseInt(sv2.trim());
				} catch(NumberFormatException e2) {
					// строки не содержат чисел
					return sv1.compareTo(sv2);
				}
				// "02" and "2" count as equal here, and the next parts decide.
				if (r1 == r2) {
					continue;
				}
				else {
					return r1 - r2;
				}				
			}
		}		
		// в пределах общих фрагментов отсутствуют различия в числовой части,
		// более короткий набор фрагментов идёт первым
		if (seq1 != seq2) {
			return seq1 - seq2;
		}
		// иначе сравнить последние сравниваемые фрагменты как строки
		return sv1.compareTo(sv2);
	}

	/**
	 * Разбираем строку для выделения нечисловых и числовых частей.
	 * @param text строка, которую мы разбираем
	 * @return array список выделенных фрагментов
	 */
	private ArrayList splitNumericParts(String text) {
		ArrayList result = new ArrayList();
		if (text.length() == 0) {
			return result;
		}
		// Spaces count as digits, so "12 34" stays one part. That part does not parse as a number
		// and is compared as text.
		int mode = 0; // 0,нецифры обрабатываем, 1, цыфр обрабатываем. Начальное условие - 0
		StringBuffer current = new StringBuffer();
		char ch = text.charAt(0); // текущий символ 
		// The starting mode follows the first character, so no empty leading part is produced.
		if ((ch >= '0' && ch <= '9') || ch == ' ') {						
			mode = 1;
		}
		for(int i = 0; i < text.length(); i++) {
			ch = text.charAt(i);
			if ((ch >= '0' && ch <= '9') || ch == ' ') {
				// цифры
				if (mode == 1) {
					current.append(ch);
				}
				else {
					result.add(current.toString());
					current = new StringBuffer();
					current.append(ch);
					mode = 1;
				}
			}
			else {
				// нецифра
				if (mode == 0) {
					current.append(ch);
				}
				else {
					result.add(current.toString());
					current = new StringBuffer();
					current.append(ch);
					mode = 0;
				}				
			}
		}
		result.add(current.toString());
		return result;
	}
	
}
