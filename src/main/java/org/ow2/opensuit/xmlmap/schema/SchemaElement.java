/*
 * Holds the schema, kind and class of one mapped class; Schema.buildFromClassPath creates one for
 * each class it classifies, and none of the three is ever changed.
 */
package org.ow2.opensuit.xmlmap.schema;

/**
 * A class of a schema mapped to XML.
 */
public class SchemaElement implements ISchemaElement {

	private ISchema schema;
	private int type;
	private Class mappedClass;

	public SchemaElement(ISchema schema, int type, Class mappedClass) {
		this.schema = schema;
		this.type = type;
		this.mappedClass = mappedClass;
	}

	public ISchema getSchema() {
		return schema;
	}

	public int getType() {
		return type;
	}

	public Class getMappedClass() {
		return mappedClass;
	}
}
