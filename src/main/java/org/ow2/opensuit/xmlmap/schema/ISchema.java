package org.ow2.opensuit.xmlmap.schema;

import java.io.IOException;
import java.net.URISyntaxException;

import org.ow2.opensuit.xmlmap.mapping.IMappingMethod;

/**
 * A schema: the classes of a Java package and its sub-packages mapped to XML.
 */
public interface ISchema {

	/**
	 * Finds the classes of the schema's package and its sub-packages on the classpath and sorts
	 * them into enumerations, substitution groups and elements.
	 */
	void buildFromClassPath() throws IOException, URISyntaxException,
			ClassNotFoundException;

	/**
	 * The element that maps the class, or null where it is not mapped.
	 */
	ISchemaElement getElement(Class clazz);

	/**
	 * Reads the field mappings and docs of this schema's classes.
	 */
	IMappingMethod getMethod();
}
