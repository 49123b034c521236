/*
 * Builds the sample schema from the classpath and checks how its classes are sorted, how field
 * names turn into mappings, and which docs are found for a locale. A last test runs the migrator
 * in a separate JVM whose sample classes come only from a jar.
 */
package org.ow2.opensuit.xmlmap.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ow2.opensuit.xmlmap.Migrator;
import org.ow2.opensuit.xmlmap.interfaces.IXmlObject;
import org.ow2.opensuit.xmlmap.mapping.FieldMapping;
import org.ow2.opensuit.xmlmap.mapping.IMappingMethod;

import sample.Align;
import sample.IWidget;
import sample.Version;
import sample.html.SortableTable;
import sample.html.Table;

/**
 * The naming rules, on the sample.
 */
public class SchemaTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static ISchema sample() throws Exception {
		// The namespace and prefix are not read; only the package decides which classes are
		// scanned.
		ISchema schema = new SchemasManager().declareSchema("sample", "sample", "sample");
		schema.buildFromClassPath();
		return schema;
	}

	@Test
	public void classifiesTheClasses() throws Exception {
		ISchema schema = sample();
		// The expected numbers are ISchemaElement.ENUMERATION 1, SUBSTITUTION_GROUP 2 and ELEMENT
		// 4.
		assertEquals(1, schema.getElement(Align.class).getType());
		assertEquals(2, schema.getElement(IWidget.class).getType());
		assertEquals(4, schema.getElement(Table.class).getType());
		assertEquals(4, schema.getElement(SortableTable.class).getType());
		assertEquals(Table.class, schema.getElement(Table.class).getMappedClass());
		assertNull(schema.getElement(Version.class));
		// IXmlObject lies outside the sample package, so it is never scanned and has no element.
		assertNull(schema.getElement(IXmlObject.class));
	}

	/** Each mapping as "field type name minOccurs maxOccurs base". */
	private static String describe(FieldMapping[] mappings) {
		StringBuilder sb = new StringBuilder();
		for (FieldMapping m : mappings)
			sb.append(m.getField().getName() + " " + m.getType() + " " + m.getName() + " "
					+ m.getMinOccurs() + " " + m.getMaxOccurs() + " "
					+ m.getBaseClass().getSimpleName() + "\n");
		return sb.toString();
	}

	@Test
	public void readsTheFieldNames() throws Exception {
		IMappingMethod method = sample().getMethod();
		// Traced through the rules: xmlChildOpt5_Column has Opt, giving minOccurs 0, and 5 on an
		// array, giving maxOccurs 5. xmlDirectChildOpt_Table is an array without N, so its
		// maxOccurs is Integer.MAX_VALUE. xmlContent has no name part, so its name is null.
		String table = "xmlAttr_Title 1 Title 1 1 String\n"
				+ "xmlAttrOpt_Class 1 Class 0 1 Align\n"
				+ "xmlChildOpt5_Column 2 Column 0 5 IWidget\n"
				+ "xmlChild_Footer 2 Footer 1 1 IWidget\n"
				+ "xmlDirectChildOpt_Table 4 Table 0 2147483647 Table\n"
				+ "xmlContent 8 null 1 1 String\n"
				+ "xmlAncestor_Parent 64 Parent 1 1 Table\n";
		assertEquals(table, describe(method.getElementMappings(Table.class, false).getMappings(0)));
		assertEquals("xmlChildOpt5_Column 2 Column 0 5 IWidget\n"
				+ "xmlChild_Footer 2 Footer 1 1 IWidget\n"
				+ "xmlDirectChildOpt_Table 4 Table 0 2147483647 Table\n",
				describe(method.getElementMappings(Table.class, false).getMappings(FieldMapping.CHILD | FieldMapping.DIRECT_CHILD)));

		String sortable = "xmlAttrOpt_Descending 1 Descending 0 1 boolean\n"
				+ "xmlAttrOpt_Default 1 Default 0 1 String\n";
		assertEquals(sortable, describe(method.getElementMappings(SortableTable.class, false).getMappings(0)));
		// With inherited set, the loop reads the subclass first and then Table, so the subclass's
		// own mappings come first; Object adds none.
		assertEquals(sortable + table, describe(method.getElementMappings(SortableTable.class, true).getMappings(0)));

		// count is public static but of type int, so it is not an item.
		assertEquals(3, method.getNbOfEnumItems(Align.class));
		assertEquals("CENTER", method.getEnumItemName(Align.class, 1));
		assertEquals("RIGHT", method.getEnumItemName(Align.class, 2));
	}

	@Test
	public void readsTheDocsOfTheLocaleAsked() throws Exception {
		IMappingMethod method = sample().getMethod();
		assertEquals("A table of widgets.", method.getElementDetails(Locale.ENGLISH, Table.class));
		assertNull(method.getElementDetails(Locale.ENGLISH, IWidget.class));
		// Index 2 of the inherited list is xmlAttr_Title, after the two SortableTable attributes.
		// Its doc comes from the bundle of Table, the class that declares the field.
		assertEquals("The \"title\" of the table.", method.getMappingDetails(Locale.ENGLISH,
				method.getElementMappings(SortableTable.class, true).getMappings(0)[2]));
		assertNull(method.getEnumItemDetails(Locale.ENGLISH, Align.class, "RIGHT"));

		Locale locale = Locale.getDefault();
		// A French default shows there is no fallback: English still gets the base bundle's text,
		// not the French one.
		Locale.setDefault(Locale.FRENCH);
		try {
			assertEquals("In the middle.", method.getEnumItemDetails(Locale.ENGLISH, Align.class, "CENTER"));
			assertEquals("Au milieu.", method.getEnumItemDetails(Locale.FRENCH, Align.class, "CENTER"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** A java process whose classpath holds the program and a jar of the sample's classes alone. */
	@Test
	public void findsAPackageInAJar() throws Exception {
		// Directories get their own entries ending in '/', because a jar is found only through its
		// directory entries.
		File jar = tmp.newFile("sample.jar");
		Path classes = new File("target/test-classes").toPath();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			for (Iterator<Path> i = Files.walk(classes.resolve("sample")).sorted().iterator(); i.hasNext();) {
				Path p = i.next();
				String name = classes.relativize(p).toString();
				out.putNextEntry(new JarEntry(Files.isDirectory(p) ? name + "/" : name));
				if (!Files.isDirectory(p))
					Files.copy(p, out);
			}
		}
		File dest = tmp.newFolder("dest");
		// Only the jar and the program's classes are on this classpath, so the sample classes must
		// be read from the jar; exit code 0 means the run succeeded.
		Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				jar + File.pathSeparator + "target/classes", Migrator.class.getName(),
				"src/test/java", dest.getPath(), "sample").inheritIO().start();
		assertEquals(0, java.waitFor());
		assertTrue(Files.readString(new File(dest, "sample/html/Table.java").toPath())
				.contains("@XmlElement\npublic class Table"));
	}
}
