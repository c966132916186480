/*
 * get returns items[index], or null when the array is null, empty, or too short for index.
 */
package jp.drarito.bps.client.util;

public class ArrayUtil {

	public static Object get(Object items[], int index) {
		if((items == null) || (items.length == 0)) {
			return null;
		}
		if(items.length <= index) {
			return null;
		}
		return items[index];
	}
}
