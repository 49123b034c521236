package org.ow2.opensuit.xmlmap.mapping;

import java.lang.reflect.Field;

/**
 * The mapping of one field of an element to XML.
 */
public class FieldMapping {

	/**
	 * Each type is a distinct bit, so types can be or-ed into one mask for
	 * ElementMapping.getMappings.
	 */
	public static final int ATTRIBUTE = 1;
	public static final int CHILD = 2;
	public static final int DIRECT_CHILD = 4;
	public static final int CONTENT = 8;
	public static final int ANCESTOR = 64;

	private Field field;
	private String name;
	private int type;
	private int minOccurs;
	private int maxOccurs;

	public FieldMapping(Field field, String name, int type, int minOccurs,
			int maxOccurs) {
		this.field = field;
		this.name = name;
		this.type = type;
		this.minOccurs = minOccurs;
		this.maxOccurs = maxOccurs;
	}

	public Field getField() {
		return field;
	}

	/**
	 * The XML name, or null where the field name leaves it out.
	 */
	public String getName() {
		return name;
	}

	/**
	 * One of ATTRIBUTE, CHILD, DIRECT_CHILD, CONTENT and ANCESTOR.
	 */
	public int getType() {
		return type;
	}

	public int getMinOccurs() {
		return minOccurs;
	}

	/**
	 * Integer.MAX_VALUE when unbounded.
	 */
	public int getMaxOccurs() {
		return maxOccurs;
	}

	/**
	 * The field's type, or its component type for an array.
	 */
	public Class getBaseClass() {
		// A field of type String[] gives String, the same as a plain String field, so the
		// array-ness is read from maxOccurs or the field.
		Class type = field.getType();
		return type.isArray() ? type.getComponentType() : type;
	}
}
