package org.ow2.opensuit.xmlmap.mapping;

import java.util.Locale;

/**
 * The way the mapping of a schema's classes to XML is read.
 */
public interface IMappingMethod {

	/**
	 * The doc of an element, or null.
	 */
	String getElementDetails(Locale locale, Class clazz);

	/**
	 * Indexes for getEnumItemName run from 0 to this count minus one.
	 */
	int getNbOfEnumItems(Class enumeration);

	/**
	 * The name of the item at the index, counting in the same order as getNbOfEnumItems.
	 */
	String getEnumItemName(Class enumeration, int index);

	/**
	 * The doc of an enumeration item, or null.
	 */
	String getEnumItemDetails(Locale locale, Class enumeration, String item);

	/**
	 * The field mappings of an element; with inherited, those of its superclasses too.
	 */
	ElementMapping getElementMappings(Class clazz, boolean inherited);

	/**
	 * The doc of a field mapping, or null.
	 */
	String getMappingDetails(Locale locale, FieldMapping mapping);
}
