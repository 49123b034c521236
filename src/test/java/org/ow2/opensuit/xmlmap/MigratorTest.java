/*
 * Runs the migrator as a program and checks the Java sources it writes. On the sample, marker
 * interfaces and naming-rule fields are expected to become annotations, with docs taken from the
 * property bundles, while unmapped classes and fields stay as written. Other cases check the usage
 * message, an unknown package, and a source whose class cannot be loaded. Both output streams are
 * captured by swapping System.out and System.err, so these tests share that global state.
 */
package org.ow2.opensuit.xmlmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Comparator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MigratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs Migrator.main, or mainOFF without arguments, and returns what it printed. */
	private static String run(String[] args) throws Exception {
		// Both streams are kept so the finally block can put them back even when the migrator
		// throws; otherwise later tests would print into this buffer.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer before toString reads it.
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(printed, true));
		try {
			if (args == null)
				Migrator.mainOFF(new String[0]);
			else
				Migrator.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString();
	}

	private static String read(File dir, String path) throws Exception {
		return Files.readString(new File(dir, path).toPath());
	}

	@Test
	public void migratesTheSample() throws Exception {
		File dest = tmp.newFolder();
		run(new String[] { "src/test/java", dest.getPath(), "sample" });

		String align = read(dest, "sample/Align.java");
		assertTrue(align, align.contains("import org.ow2.opensuit.xmlmap.annotations.XmlDoc;\n"
				+ "import org.ow2.opensuit.xmlmap.annotations.XmlEnumeration;\n"));
		// The marker import and the implements clause are both expected to be gone, since the
		// XmlEnumeration annotation takes their place.
		assertFalse(align, align.contains("IEnumeration"));
		assertTrue(align, align.contains("@XmlDoc(\"Horizontal alignment.\")\n@XmlEnumeration\n"
				+ "public class Align {\n"
				+ "\t@XmlDoc(\"Text on the left.\")\n\tpublic static Align LEFT = new Align();\n"
				+ "\t// centered text\n"
				+ "\t@XmlDoc(\"In the middle.\")\n\tpublic static Align CENTER = new Align();\n"
				+ "\tpublic static Align RIGHT = new Align();\n"));

		String widget = read(dest, "sample/IWidget.java");
		assertFalse(widget, widget.contains("org.ow2.opensuit.xmlmap.interfaces"));
		assertTrue(widget, widget.contains("import org.ow2.opensuit.xmlmap.annotations.XmlSubstitutionGroup;\n"));
		assertTrue(widget, widget.contains("@XmlSubstitutionGroup(importable=true)\npublic interface IWidget {"));

		String table = read(dest, "sample/html/Table.java");
		assertFalse(table, table.contains("IXmlObject"));
		assertTrue(table, table.contains("import org.ow2.opensuit.xmlmap.interfaces.IInitializable;\n"
				+ "import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;\n"
				+ "import org.ow2.opensuit.xmlmap.annotations.XmlChildren;\n"
				+ "import org.ow2.opensuit.xmlmap.annotations.XmlChild;\n"
				+ "import org.ow2.opensuit.xmlmap.annotations.XmlContent;\n"
				+ "import org.ow2.opensuit.xmlmap.annotations.XmlAncestor;\n"));
		// Each naming-rule field is expected to get its annotation and a plain name: xmlAttr_Title
		// becomes title, and xmlContent becomes string after its type. The static xmlAttr_Version
		// and the bare xmlAttr match no rule, so they must stay unchanged.
		assertTrue(table, table.contains("@XmlDoc(\"A table of widgets.\")\n@XmlElement\n"
				+ "public class Table implements IWidget, IInitializable {\n"
				+ "\t// the caption on top\n"
				+ "\t@XmlDoc(\"The \\\"title\\\" of the table.\")\n"
				+ "\t@XmlAttribute(name=\"Title\")\n\tprotected String title;\n"
				+ "\t@XmlAttribute(name=\"Class\", required=false)\n\tprotected Align align;\n"
				+ "\t@XmlChildren(name=\"Column\", minOccurs=0, maxOccurs=5)\n\tprotected IWidget[] column;\n"
				+ "\t@XmlChild(name=\"Footer\")\n\tprotected IWidget footer;\n"
				+ "\t@XmlChildren(direct=true, name=\"Table\", minOccurs=0)\n\tprotected Table[] table;\n"
				+ "\t@XmlContent\n\tprotected String string;\n"
				+ "\t@XmlAncestor\n\tprotected Table parent;\n"
				+ "\tprotected static String xmlAttr_Version = \"1\";\n"
				+ "\tprotected String xmlAttr;\n"));

		String sortable = read(dest, "sample/html/SortableTable.java");
		assertTrue(sortable, sortable.contains("import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;\n"));
		assertTrue(sortable, sortable.contains("@XmlElement\npublic class SortableTable extends Table implements IInitializable {\n"
				+ "\t@XmlAttribute(name=\"Descending\", required=false)\n\tprivate boolean descending;\n"
				+ "\t@XmlAttribute(name=\"Default\", required=false)\n\tprivate String string;\n"));
		// The getter in the subclass read xmlAttr_Title, so the migrated body must use the
		// inherited field's new name.
		assertTrue(sortable, sortable.contains("return title;"));

		// Version maps to nothing, so its copy must match the source byte for byte.
		assertEquals(read(new File("src/test/java"), "sample/Version.java"),
				read(dest, "sample/Version.java"));
	}

	@Test
	public void reportsWhatItCannotMigrate() throws Exception {
		File dest = new File(tmp.getRoot(), "dest");
		// With only two arguments the usage line is printed, and nothing is written to the
		// destination.
		assertTrue(run(new String[] { "src/test/java", dest.getPath() })
				.startsWith("usage: Migrator [src_dir] [dest_dir] [java_package]"));
		assertFalse(dest.exists());

		// The schema's ClassNotFoundException for a package missing from the classpath is expected
		// in the output, and again no destination is created.
		String printed = run(new String[] { "src/test/java", dest.getPath(), "nowhere" });
		assertTrue(printed, printed.contains("ClassNotFoundException: Package nowhere not found"));
		assertFalse(dest.exists());

		// Ghost exists only as source and is never compiled, so loading it fails. Version is a
		// real class, which shows that one failing file does not stop the others.
		File src = tmp.newFolder("src", "sample");
		Files.writeString(new File(src, "Ghost.java").toPath(), "package sample;\nclass Ghost {}\n");
		Files.copy(new File("src/test/java/sample/Version.java").toPath(),
				new File(src, "Version.java").toPath());
		printed = run(new String[] { src.getParent(), dest.getPath(), "sample" });
		assertTrue(printed, printed.contains("[ERROR] [" + new File(src, "Ghost.java").getPath()
				+ "] Error while processing file.\njava.lang.ClassNotFoundException: sample.Ghost"));
		assertFalse(new File(dest, "sample/Ghost.java").exists());
		assertTrue(new File(dest, "sample/Version.java").exists());
	}

	/** mainOFF reads a fixed path, relative to the working directory on this machine. */
	@Test
	public void mainOFFPrintsTheTypeDeclarations() throws Exception {
		File file = new File(
				"E:/devuser/Dev/Workspaces/TODO/root-builder/core/src/main/java/org/ow2/opensuit/xml/base/html/table/Table.java");
		// The test requires that no E: root exists yet, because the finally block deletes that
		// whole tree.
		File top = new File("E:");
		assertFalse(top.exists());
		try {
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), "/** A table. */\npublic abstract class Table extends Base implements IXmlObject, A {\n}\n");
			String printed = run(null);
			// Expected dump of the match groups, indexed from 0 to 10, for the declaration line;
			// groups that took no part print null.
			assertTrue(printed, printed.contains("found: public abstract class Table extends Base implements IXmlObject, A\n"
					+ " -0: public\n -1:  abstract\n -2: abstract\n -3: class\n -4: Table\n"
					+ " -5:  extends Base\n -6: null\n -7:  implements IXmlObject, A\n -8: , A\n -9: null\n -10: null\n"));
			assertTrue(printed, printed.contains("/** A table. */\nreplaced... {\n}"));
		} finally {
			// Reverse order visits children before their parents, so each directory is already
			// empty when it is deleted.
			Files.walk(top.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}
}
