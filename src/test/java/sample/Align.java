/*
 * Enumeration sample with three items, LEFT, CENTER and RIGHT; count is left out because its type
 * is int.
 */
package sample;

import org.ow2.opensuit.xmlmap.interfaces.IEnumeration;

/**
 * Horizontal alignment.
 */
public class Align implements IEnumeration {
	public static Align LEFT = new Align();
	// centered text
	public static Align CENTER = new Align();
	public static Align RIGHT = new Align();
	public static int count = 3;
}
