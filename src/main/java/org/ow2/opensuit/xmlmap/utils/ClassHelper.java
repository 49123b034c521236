package org.ow2.opensuit.xmlmap.utils;

/**
 * Helpers on classes.
 */
public class ClassHelper {

	/**
	 * The class name after the last '.' or '$': "a.b.Table" gives "Table", "a.b.Table$Row" gives
	 * "Row".
	 */
	public static String getSimpleName(Class clazz) {
		String name = clazz.getName();
		// With neither '.' nor '$' in the name, idx is -1 and the whole name is returned.
		int idx = Math.max(name.lastIndexOf('.'), name.lastIndexOf('$'));
		return name.substring(idx + 1);
	}
}
