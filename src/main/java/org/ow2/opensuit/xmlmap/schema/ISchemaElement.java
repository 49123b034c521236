package org.ow2.opensuit.xmlmap.schema;

/**
 * A class of a schema mapped to XML.
 */
public interface ISchemaElement {

	/**
	 * SchemaTest checks these as the plain numbers 1, 2 and 4.
	 */
	int ENUMERATION = 1;
	int SUBSTITUTION_GROUP = 2;
	int ELEMENT = 4;

	ISchema getSchema();

	/**
	 * One of ENUMERATION, SUBSTITUTION_GROUP and ELEMENT.
	 */
	int getType();

	Class getMappedClass();
}
