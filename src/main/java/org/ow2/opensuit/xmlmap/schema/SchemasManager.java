package org.ow2.opensuit.xmlmap.schema;

/**
 * Declares the schemas.
 */
public class SchemasManager {

	/**
	 * Declares the schema of a Java package. The namespace and the prefix name the schema in XML
	 * documents; this program reads neither.
	 */
	public ISchema declareSchema(String namespace, String prefix,
			String javaPackage) {
		// Each call builds a new, empty schema, and buildFromClassPath must run before getElement
		// finds anything.
		return new Schema(javaPackage);
	}
}
