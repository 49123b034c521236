/*
 * Rewrites the Java sources of a package tree so that XML mappings expressed through naming rules
 * and marker interfaces become annotations. main passes a source directory, a destination
 * directory and a root package to migratePackage, which builds an ISchema from the classpath and
 * walks the directory with migrateDir. Each .java file whose loaded class has a schema element is
 * rewritten by migrateSource, and the source of every other loaded class is copied unchanged.
 * migrateSource edits the text with two regular expressions: it parses each match into a
 * TypeDeclaration or FieldDeclaration, changes it, splices the result back with
 * Matcher.appendReplacement, and then adjusts imports with replaceImports. All reads go through
 * one shared buffer, so a file's text must be used before the next read.
 */
package org.ow2.opensuit.xmlmap;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ow2.opensuit.xmlmap.mapping.ElementMapping;
import org.ow2.opensuit.xmlmap.mapping.FieldMapping;
import org.ow2.opensuit.xmlmap.mapping.IMappingMethod;
import org.ow2.opensuit.xmlmap.schema.ISchema;
import org.ow2.opensuit.xmlmap.schema.ISchemaElement;
import org.ow2.opensuit.xmlmap.schema.SchemasManager;
import org.ow2.opensuit.xmlmap.utils.ClassHelper;

/**
 * This class allows to migrate a code base from XMLMap naming rules to
 * annotated style.
 */
public class Migrator {

	/**
	 * At least three arguments are needed and any extra ones are ignored; with fewer, only the
	 * usage line is printed and no file is touched.
	 */
	public static void main(String[] args) {

		if (args.length < 3) {
			System.out
					.println("usage: Migrator [src_dir] [dest_dir] [java_package]");
			return;
		}
		String srcDir = args[0];
		String destDir = args[1];
		String javaPackage = args[2];

		System.out
				.println("Migrate XML Mappings from 'Naming Rules' to 'Java 5 Annotations'");
		System.out
				.println("----------------------------------------------------------------");
		System.out.println("  - source directory           : " + srcDir);
		System.out.println("  - destination directory      : " + destDir);
		System.out.println("  - root code package     : " + javaPackage);

		migratePackage(javaPackage, srcDir, destDir);
	}

	/**
	 * Prints every match of TYPE_DECLARATION_PATTERN in one fixed source file with its numbered
	 * groups, then prints the text with each match replaced by a placeholder, which shows which
	 * group holds which part of a declaration.
	 */
	public static void mainOFF(String[] args) throws IOException {

		StringBuffer code = readFileContent(new File(
				"E:/devuser/Dev/Workspaces/TODO/root-builder/core/src/main/java/org/ow2/opensuit/xml/base/html/table/Table.java"));

		Matcher m = TYPE_DECLARATION_PATTERN.matcher(code);
		StringBuffer replacement = new StringBuffer();
		while (m.find()) {
			System.out.println("found: " + m.group());

			// groupCount excludes group 0, so i + 1 walks groups 1 to groupCount; for this pattern
			// group 4 is the kind, group 5 the name, and groups 6, 8 and 10 the extends,
			// implements and throws clauses.
			for (int i = 0; i < m.groupCount(); i++)
				System.out.println(" -" + i + ": " + m.group(i + 1));

			m.appendReplacement(replacement, "replaced...");
		}
		m.appendTail(replacement);// 必须调用
		System.out.println(replacement.toString());
	}

	/**
	 * The schema is built once from the compiled classes on the classpath, so the sources must
	 * already be compiled and loadable; if building fails, the stack trace is printed and no file
	 * is read or written.
	 */
	private static void migratePackage(String packageName, String srcDir,
			String destDir) {

		SchemasManager schemas = new SchemasManager();// 创建一核心容器
		ISchema mainSchema = schemas
				.declareSchema(packageName, packageName, packageName);// 添加命名域信息
		try {
			mainSchema.buildFromClassPath();
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return;
		}

		// Example: srcDir "src" and package "a.b" give the directory src/a/b, whose files are then
		// named a.b.X.
		File rootPackageDir = new File(srcDir + "/"
				+ packageName.replace('.', '/'));
		migrateDir(mainSchema, destDir, rootPackageDir, packageName);
	}

	/**
	 * Recursively walks packageDir, keeping packageName in step with the directory path so each
	 * file name maps to a fully qualified class name, and returns the number of .java files
	 * written in this subtree. A missing directory contributes 0, and files not ending in .java
	 * are neither copied nor counted.
	 */
	private static int migrateDir(ISchema schema, String destDir,
			File packageDir, String packageName) {

		if (!packageDir.exists())
			return 0;

		String[] names = packageDir.list();
		int processed = 0;

		for (int i = 0; i < names.length; i++) {
			File child = new File(packageDir, names[i]);
			if (child.exists()) {
				if (child.isDirectory()) {
					processed += migrateDir(schema, destDir, child,
							packageName + "." + names[i]);
				} else if (names[i].endsWith(".java")) {
					// Strips the five characters of ".java": Foo.java in package a.b gives the
					// class name a.b.Foo.
					String className = packageName
							+ "."
							+ names[i].substring(0, names[i].length() - 5);
					// Class.forName initializes the class, so its static initializers run here;
					// any failure in loading, reading or writing is logged for this file, the
					// count is not incremented, and the walk goes on with the next name.
					try {
						Class clazz = Class.forName(className);
						// The destination path follows the loaded class's name, so the output tree
						// mirrors the package layout under destDir.
						File javaDestSource = new File(destDir
								+ "/"
								+ clazz.getName().replace('.', '/')
								+ ".java");
						// A non-null element means the class belongs to the mapped schema, so its
						// source is rewritten rather than copied.
						ISchemaElement elt = schema.getElement(clazz);
						if (elt == null) {
							// not a mapped element: copy the source unchanged
							StringBuffer source = readFileContent(child);
							writeFileContent(javaDestSource, source);
						} else {
							migrateSource(elt, child, javaDestSource);
						}
						processed++;
					} catch (Throwable e) {// 也包括了ClassNotFoundException
						error(child, "Error while processing file.", e);
					}
				}
			}
		}
		return processed;
	}

	private static void info(File file, String message) {
		// informational messages are not printed
	}

	/**
	 * Warnings and errors go to standard output, prefixed with the file path so each message can
	 * be traced to one source.
	 */
	private static void warning(File file, String message) {
		System.out.println("[WARN] [" + file.getPath() + "] " + message);
	}

	/**
	 * A null throwable prints only the message; migrateSource passes null when it rethrows the
	 * exception itself.
	 */
	private static void error(File file, String message, Throwable t) {
		System.out.println("[ERROR] [" + file.getPath() + "] " + message);
		if (t != null)
			t.printStackTrace(System.out);
	}

	/* shared buffer, reused by every call to readFileContent */
	private static StringBuffer sourceBuffer = new StringBuffer();

	/**
	 * Creates missing parent directories and overwrites any existing file at that path; FileWriter
	 * encodes with the platform default charset, as FileReader in readFileContent decodes with it.
	 */
	private static void writeFileContent(File file, StringBuffer content)
			throws IOException {
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(content.toString());
		writer.flush();
		writer.close();
	}

	/**
	 * Returns the shared sourceBuffer itself, so its content is replaced by the next call; callers
	 * must write or replace the text before reading another file.
	 */
	private static StringBuffer readFileContent(File file) throws IOException {
		FileReader reader = new FileReader(file);
		sourceBuffer.setLength(0);// 每次读取文件就重新来。
		char buffer[] = new char[512];
		int count = 0;
		while ((count = reader.read(buffer)) >= 0)// 读到底后返回的数字是-1，并不是0
			sourceBuffer.append(buffer, 0, count);// 只读了多少位就要赋值多少位。
		reader.close();
		return sourceBuffer;
	}

	/**
	 * Removes each listed import and puts the whole block of new imports where the first removed
	 * import stood, or after the package statement if none was found, then returns the rewritten
	 * text. Example: removing IEnumeration and adding XmlDoc and XmlEnumeration turns that one
	 * import line into those two import lines in the same place.
	 */
	private static StringBuffer replaceImports(File file, StringBuffer input,
			List/* <String> */importsToRemove, List/* <String> */importsToAdd) {

		StringBuffer newImports = new StringBuffer();
		for (int j = 0; j < importsToAdd.size(); j++) {
			newImports.append("import ");
			newImports.append(importsToAdd.get(j));
			newImports.append(";\n");
		}

		/* add new and remove old imports */
		boolean added = false;
		for (int i = 0; i < importsToRemove.size(); i++) {
			String className = (String) importsToRemove.get(i);
			// Dots are escaped so they match literally; an import of another class or a wildcard
			// import does not match.
			Pattern p = Pattern.compile("import\\s+"
					+ className.replaceAll("\\.", "\\\\.") + "\\s*\\;");
			Matcher m = p.matcher(input);
			StringBuffer ret = new StringBuffer(input.length());
			// Only the first occurrence of each import is replaced.
			if (m.find()) {
				// add the new imports only once
				String replacement = "";
				if (!added) {
					replacement = newImports.toString();
					added = true;
				}
				m.appendReplacement(ret, replacement);
			}
			// appendTail runs even without a match, copying the entire input into ret, so input
			// always holds the full text after each pass.
			m.appendTail(ret);
			input = ret;
		}

		/* if imports not added, add them after the package declaration */
		if (!added) {
			// Matches statements such as "package a.b;" with optional space before the semicolon;
			// without one, the new imports are only reported in a warning and the text is returned
			// without them.
			Pattern p = Pattern.compile("package\\s+[\\w\\.]+\\s*\\;");
			Matcher m = p.matcher(input);
			StringBuffer ret = new StringBuffer(input.length());
			if (m.find()) {// 找到匹配项
				// The package statement is kept and the new imports follow it on the next line.
				m.appendReplacement(ret, m.group() + "\n"
						+ newImports.toString());
				m.appendTail(ret);
				input = ret;
			} else {
				warning(file, "new imports not added: \n"
						+ newImports.toString());
			}
		}

		return input;
	}

	/**
	 * Reads the old source, rewrites the type declaration, field declarations and imports
	 * according to the kind of schema element, and writes the result to javaNewSource. An
	 * exception from any replacement step propagates to migrateDir before the write, so no output
	 * file exists for this class.
	 */
	private static void migrateSource(ISchemaElement element,
			File javaOldSource, File javaNewSource) throws IOException {

		info(javaOldSource, "Migrating source: " + javaOldSource.getPath());

		StringBuffer sourceCode = readFileContent(javaOldSource);// 文件内容读取到Buffer中。

		// The mapping method supplies the documentation text, enum item names and field mappings
		// used below.
		IMappingMethod method = element.getSchema().getMethod();
		// For element types other than these three, the source is written unchanged.
		switch (element.getType()) {

		// enumeration
		case ISchemaElement.ENUMERATION: {
			// Enumeration: the type loses IEnumeration and gains @XmlEnumeration, and each
			// declared field named like an enum item gains an @XmlDoc with that item's details.
			ArrayList importsToRemove = new ArrayList();
			importsToRemove.add("org.ow2.opensuit.xmlmap.interfaces.IEnumeration");

			ArrayList importsToAdd = new ArrayList();
			importsToAdd.add("org.ow2.opensuit.xmlmap.annotations.XmlDoc");

			Matcher typeDeclMatcher = TYPE_DECLARATION_PATTERN
					.matcher(sourceCode);
			// Only the first type declaration with an explicit visibility is changed;
			// package-private types do not match.
			if (typeDeclMatcher.find()) {
				StringBuffer annotations = new StringBuffer();

				String doc = method.getElementDetails(Locale.ENGLISH, element
						.getMappedClass());
				if (doc != null) {
					annotations.append(buildDocAnnotation(doc));
				}

				TypeDeclaration declaration = new TypeDeclaration(
						typeDeclMatcher);
				info(javaOldSource, "type declaration: "
						+ declaration.toCode());

				/* replace type declaration */
				if (declaration.implementsList
						.remove("IEnumeration")) {
					// Removing IEnumeration from the list both confirms the marker and drops it
					// from the regenerated declaration. Example: "public class Color implements
					// IEnumeration" becomes "@XmlEnumeration" above "public class Color".
					importsToAdd
							.add("org.ow2.opensuit.xmlmap.annotations.XmlEnumeration");
					annotations.append("@XmlEnumeration\n");
					StringBuffer tempBuffer = new StringBuffer(sourceCode
							.length());
					// The regenerated declaration replaces the matched one, and appendTail keeps
					// everything after it.
					typeDeclMatcher.appendReplacement(tempBuffer, annotations
							.toString()
							+ declaration.toCode());
					typeDeclMatcher.appendTail(tempBuffer);
					sourceCode = tempBuffer;
				} else {
					warning(javaOldSource, "Doesn't implement IEnumeration");
					if (annotations.length() > 0) {// 即便没有实现IEnumeration，它的注解也已经缓存好了
						StringBuffer tempBuffer = new StringBuffer(sourceCode
								.length());
						// In this branch the original declaration text is kept and only the
						// @XmlDoc line is placed above it.
						typeDeclMatcher.appendReplacement(tempBuffer,
								buildDocAnnotation(doc) + typeDeclMatcher.group());
						typeDeclMatcher.appendTail(tempBuffer);
						sourceCode = tempBuffer;
					}
				}
			} else {
				warning(javaOldSource, "Type declaration not found");
			}
			
			/* replace enum items */
			// find all enumerated items that should be added to this sourceCode
			int nbEnumItems = method.getNbOfEnumItems(element.getMappedClass());
			// Holds the names of all enum items the mapping method reports for this class; they
			// decide which fields get documentation.
			ArrayList itemNames = new ArrayList(nbEnumItems);
			for (int i = 0; i < nbEnumItems; i++) {
				itemNames.add(method.getEnumItemName(element.getMappedClass(),
						i));
			}
			StringBuffer tempBuffer = new StringBuffer(sourceCode.length());
			Matcher fieldDeclMatcher = FIELD_DECLARATION_PATTERN
					.matcher(sourceCode);
			// A field that is not picked, or is picked but has no documentation, gets no
			// appendReplacement call; its text is still kept, because the next appendReplacement
			// or appendTail appends everything since the last replaced match.
			while (fieldDeclMatcher.find()) {// 未找到指定的正则时就不会被调用
				FieldDeclaration declaration = new FieldDeclaration(
						fieldDeclMatcher);
				info(javaOldSource, "field declaration: "
						+ declaration.toCode());
				if (itemNames.contains(declaration.name)) {
					StringBuffer annotations = new StringBuffer();
					String doc = method.getEnumItemDetails(Locale.ENGLISH,
							element.getMappedClass(), declaration.name);
					if (doc != null) {
						annotations.append(declaration.indent);
						annotations.append(buildDocAnnotation(doc));
					}
					if (annotations.length() > 0) {
						// The pattern consumed the newline before the declaration, so it is
						// written back first; trim drops the old indent and blank lines, and the
						// stored indent goes before both lines. Example: "\n    public static
						// Color RED =" becomes "\n    @XmlDoc(...)\n    public static Color RED
						// =".
						fieldDeclMatcher.appendReplacement(tempBuffer,
								"\n" + annotations.toString() + declaration.indent
										+ fieldDeclMatcher.group().trim());
					}
				}
			}
			// Copies everything after the last replaced field, or the whole source if no field was
			// replaced.
			fieldDeclMatcher.appendTail(tempBuffer);
			sourceCode = tempBuffer;

			/* adjust imports */
			sourceCode = replaceImports(javaOldSource, sourceCode,
					importsToRemove, importsToAdd);
		}
			break;

		// substitution group
		case ISchemaElement.SUBSTITUTION_GROUP: {
			// Substitution group: IXmlSubstitutionGroup leaves the extends list, IXmlImportable
			// becomes the importable flag, and the type gains @XmlSubstitutionGroup; both old
			// imports are always queued for removal.
			ArrayList importsToRemove = new ArrayList();
			importsToRemove
					.add("org.ow2.opensuit.xmlmap.interfaces.IXmlSubstitutionGroup");
			importsToRemove
					.add("org.ow2.opensuit.xmlmap.interfaces.IXmlImportable");

			ArrayList importsToAdd = new ArrayList();
			importsToAdd.add("org.ow2.opensuit.xmlmap.annotations.XmlDoc");

			Matcher typeDeclMatcher = TYPE_DECLARATION_PATTERN
					.matcher(sourceCode);
			if (typeDeclMatcher.find()) {
				/* replace type declaration */
				TypeDeclaration declaration = new TypeDeclaration(
						typeDeclMatcher);
				StringBuffer annotations = new StringBuffer();
				String doc = method.getElementDetails(Locale.ENGLISH, element
						.getMappedClass());
				if (doc != null) {
					annotations.append(buildDocAnnotation(doc));
				}

				info(javaOldSource, "type declaration: "
						+ declaration.toCode());

				/* replace type declaration */
				if (declaration.extendsList
						.remove("IXmlSubstitutionGroup")) {
					// IXmlObject is dropped only from interfaces, and only then is its import
					// removed. Example: "public interface IFoo extends IXmlSubstitutionGroup,
					// IXmlImportable" becomes "@XmlSubstitutionGroup(importable=true)" above
					// "public interface IFoo".
					if ("interface".equals(declaration.type)
							&& declaration.extendsList
									.remove("IXmlObject")) {
						importsToRemove
								.add("org.ow2.opensuit.xmlmap.interfaces.IXmlObject");
					}

					importsToAdd
							.add("org.ow2.opensuit.xmlmap.annotations.XmlSubstitutionGroup");
					if (declaration.extendsList
							.remove("IXmlImportable")) {
						annotations
								.append("@XmlSubstitutionGroup(importable=true)\n");
					} else {
						annotations.append("@XmlSubstitutionGroup\n");
					}

					StringBuffer tempBuffer = new StringBuffer(sourceCode
							.length());
					typeDeclMatcher.appendReplacement(tempBuffer, annotations
							.toString()
							+ declaration.toCode());
					typeDeclMatcher.appendTail(tempBuffer);
					sourceCode = tempBuffer;
				} else {
					warning(javaOldSource,
							"Doesn't extend IXmlSubstitutionGroup");
					if (annotations.length() > 0) {
						StringBuffer tempBuffer = new StringBuffer(sourceCode
								.length());
						typeDeclMatcher.appendReplacement(tempBuffer,
								annotations.toString() + typeDeclMatcher.group());
						typeDeclMatcher.appendTail(tempBuffer);
						sourceCode = tempBuffer;
					}
				}
			} else {
				warning(javaOldSource, "Type declaration not found");
			}

			/* adjust imports */
			sourceCode = replaceImports(javaOldSource, sourceCode,
					importsToRemove, importsToAdd);
		}
			break;

		// element
		case ISchemaElement.ELEMENT: {
			// Element: the type always gains @XmlElement and IInitializable, whether or not
			// IXmlObject was there; mapped fields are annotated and renamed, and then every
			// remaining occurrence of an old field name is renamed across the source.
			ArrayList importsToRemove = new ArrayList();
			importsToRemove
					.add("org.ow2.opensuit.xmlmap.interfaces.IXmlObject");

			ArrayList importsToAdd = new ArrayList();
			importsToAdd.add("org.ow2.opensuit.xmlmap.annotations.XmlDoc");

			Matcher typeDeclMatcher = TYPE_DECLARATION_PATTERN
					.matcher(sourceCode);
			if (typeDeclMatcher.find()) {
				/* replace type declaration */
				StringBuffer annotations = new StringBuffer();
				String doc = method.getElementDetails(Locale.ENGLISH, element
						.getMappedClass());
				if (doc != null) {
					annotations.append(buildDocAnnotation(doc));
				}

				TypeDeclaration declaration = new TypeDeclaration(
						typeDeclMatcher);
				info(javaOldSource, "type declaration: "
						+ declaration.toCode());

				// A missing IXmlObject is only reported; the declaration is still annotated.
				if (!declaration.implementsList.remove("IXmlObject")) {
					warning(javaOldSource, "Doesn't implement IXmlObject");
				}

				importsToAdd
						.add("org.ow2.opensuit.xmlmap.annotations.XmlElement");
				importsToAdd
						.add("org.ow2.opensuit.xmlmap.interfaces.IInitializable");
				// Appended at the end: "public class Foo implements IXmlObject, Serializable"
				// becomes "public class Foo implements Serializable, IInitializable".
				declaration.implementsList.add("IInitializable");
				annotations.append("@XmlElement\n");
				StringBuffer tempBuffer = new StringBuffer(sourceCode.length());
				// appendReplacement rejects replacement text with a malformed escape or group
				// reference; the text is logged and the exception rethrown, so migrateDir reports
				// the file as failed and writes nothing for it.
				try {
					typeDeclMatcher.appendReplacement(tempBuffer,
							annotations.toString() + declaration.toCode());
				} catch (IllegalArgumentException e) {
					error(javaOldSource, "Illegal argument with replacement: \n"
							+ annotations.toString() + declaration.toCode(), null);
					throw e;
				}
				typeDeclMatcher.appendTail(tempBuffer);
				sourceCode = tempBuffer;
			} else {
				warning(javaOldSource, "Type declaration not found");
			}

			/* replace field declaration */
			ElementMapping mapping = method.getElementMappings(element
					.getMappedClass(), false);
			// The mappings obtained with the flag false drive the declaration annotations; only
			// the list from getMappings(0) is searched.
			FieldMapping[] allFieldMappings = mapping.getMappings(0);
			StringBuffer tempBuffer = new StringBuffer(sourceCode.length());
			Matcher fieldDeclMatcher = FIELD_DECLARATION_PATTERN
					.matcher(sourceCode);
			while (fieldDeclMatcher.find()) {
				FieldDeclaration declaration = new FieldDeclaration(
						fieldDeclMatcher);
				info(javaOldSource, "field declaration: "
						+ declaration.toCode());
				FieldMapping fieldMapping = null;
				// Looks up the mapping by the Java field's current name; fields without a mapping
				// are left as they are.
				for (int i = 0; i < allFieldMappings.length; i++) {
					if (allFieldMappings[i].getField().getName().equals(
							declaration.name)) {
						fieldMapping = allFieldMappings[i];
						break;
					}
				}
				if (fieldMapping != null) {
					info(javaOldSource, "--> mapped field");
					StringBuffer annotations = new StringBuffer();
					String doc = method.getMappingDetails(Locale.ENGLISH,
							fieldMapping);
					if (doc != null) {
						annotations.append(declaration.indent);
						annotations.append(buildDocAnnotation(doc));
					}

					// The declaration is renamed before toCode; the XML name is written explicitly
					// only when it differs from the new Java name.
					String newFieldName = getMigratedFieldName(fieldMapping);
					declaration.name = newFieldName;
					// Each case queues its annotation import once, checking importsToAdd so that
					// several fields of one kind do not repeat the import line.
					switch (fieldMapping.getType()) {
					// attribute
					case FieldMapping.ATTRIBUTE: {
						if (!importsToAdd
								.contains("org.ow2.opensuit.xmlmap.annotations.XmlAttribute")) {
							importsToAdd
									.add("org.ow2.opensuit.xmlmap.annotations.XmlAttribute");
						}
						annotations.append(declaration.indent);
						annotations.append("@XmlAttribute");
						// added records whether the parenthesis is open, so the first attribute
						// opens it and later ones get a comma. Example: XML name href, new field
						// name href and minOccurs 0 give @XmlAttribute(required=false).
						boolean added = false;
						if (!newFieldName.equals(fieldMapping.getName())) {// 前后对比，名称变更了
							annotations.append(added ? ", " : "(");
							added = true;
							annotations.append("name=\"");
							annotations.append(fieldMapping.getName());
							annotations.append("\"");
						}
						if (fieldMapping.getMinOccurs() == 0) {
							annotations.append(added ? ", " : "(");
							added = true;
							annotations.append("required=false");
						}
						if (added)
							annotations.append(")");
						annotations.append("\n");
					}
						break;
					// child
					case FieldMapping.CHILD:
						// More than one allowed occurrence maps to @XmlChildren, otherwise to
						// @XmlChild.
						if (fieldMapping.getMaxOccurs() > 1) {
							if (!importsToAdd
									.contains("org.ow2.opensuit.xmlmap.annotations.XmlChildren")) {
								importsToAdd
										.add("org.ow2.opensuit.xmlmap.annotations.XmlChildren");
							}
							annotations.append(declaration.indent);
							annotations.append("@XmlChildren");
							boolean added = false;
							if (!newFieldName.equals(fieldMapping.getName())) {
								annotations.append(added ? ", " : "(");
								added = true;
								annotations.append("name=\"");
								annotations.append(fieldMapping.getName());
								annotations.append("\"");
							}
							if (fieldMapping.getMinOccurs() == 0) {
								annotations.append(added ? ", " : "(");
								added = true;
								annotations.append("minOccurs=0");
							}
							// Integer.MAX_VALUE means no upper bound, so maxOccurs is written only
							// for a finite limit. Example: XML name Item, minOccurs 0 and
							// maxOccurs 5 give field item and @XmlChildren(name="Item",
							// minOccurs=0, maxOccurs=5).
							if (fieldMapping.getMaxOccurs() != Integer.MAX_VALUE) {
								annotations.append(added ? ", " : "(");
								added = true;
								annotations.append("maxOccurs="
										+ fieldMapping.getMaxOccurs());
							}
							if (added)
								annotations.append(")");
							annotations.append("\n");
						} else {
							if (!importsToAdd
									.contains("org.ow2.opensuit.xmlmap.annotations.XmlChild")) {
								importsToAdd
										.add("org.ow2.opensuit.xmlmap.annotations.XmlChild");
							}
							annotations.append(declaration.indent);
							annotations.append("@XmlChild");
							boolean added = false;
							if (!newFieldName.equals(fieldMapping.getName())) {
								annotations.append(added ? ", " : "(");
								added = true;
								annotations.append("name=\"");
								annotations.append(fieldMapping.getName());
								annotations.append("\"");
							}
							if (fieldMapping.getMinOccurs() == 0) {
								annotations.append(added ? ", " : "(");
								added = true;
								annotations.append("required=false");
							}
							if (added)
								annotations.append(")");
							annotations.append("\n");
						}
						break;
					// content
					case FieldMapping.CONTENT:
						// Content and ancestor mappings take a bare annotation without attributes.
						if (!importsToAdd
								.contains("org.ow2.opensuit.xmlmap.annotations.XmlContent")) {
							importsToAdd
									.add("org.ow2.opensuit.xmlmap.annotations.XmlContent");
						}
						annotations.append(declaration.indent);
						annotations.append("@XmlContent\n");
						break;
					// ancestor
					case FieldMapping.ANCESTOR:
						if (!importsToAdd
								.contains("org.ow2.opensuit.xmlmap.annotations.XmlAncestor")) {
							importsToAdd
									.add("org.ow2.opensuit.xmlmap.annotations.XmlAncestor");
						}
						annotations.append(declaration.indent);
						annotations.append("@XmlAncestor\n");
						break;
					// direct child
					case FieldMapping.DIRECT_CHILD:
						// Direct children always open the parenthesis with direct=true, so every
						// further attribute follows a comma. Example: a single optional child
						// whose name already matches gives @XmlChild(direct=true, required=false).
						if (fieldMapping.getMaxOccurs() > 1) {
							if (!importsToAdd
									.contains("org.ow2.opensuit.xmlmap.annotations.XmlChildren")) {
								importsToAdd
										.add("org.ow2.opensuit.xmlmap.annotations.XmlChildren");
							}
							annotations.append(declaration.indent);
							annotations.append("@XmlChildren");
							boolean added = false;
							annotations.append("(direct=true");
							added = true;
							if (!newFieldName.equals(fieldMapping.getName())) {
								annotations.append(added ? ", " : "(");
								added = true;
								annotations.append("name=\"");
								annotations.append(fieldMapping.getName());
								annotations.append("\"");
							}
							if (fieldMapping.getMinOccurs() == 0) {
								annotations.append(added ? ", " : "(");
								added = true;
								annotations.append("minOccurs=0");
							}
							if (fieldMapping.getMaxOccurs() != Integer.MAX_VALUE) {
								annotations.append(added ? ", " : "(");
								added = true;
								annotations.append("maxOccurs="
										+ fieldMapping.getMaxOccurs());
							}
							if (added)
								annotations.append(")");
							annotations.append("\n");
						} else {
							if (!importsToAdd
									.contains("org.ow2.opensuit.xmlmap.annotations.XmlChild")) {
								importsToAdd
										.add("org.ow2.opensuit.xmlmap.annotations.XmlChild");
							}
							annotations.append(declaration.indent);
							annotations.append("@XmlChild");
							boolean added = false;
							annotations.append("(direct=true");
							added = true;
							if (!newFieldName.equals(fieldMapping.getName())) {
								annotations.append(added ? ", " : "(");
								added = true;
								annotations.append("name=\"");
								annotations.append(fieldMapping.getName());
								annotations.append("\"");
							}
							if (fieldMapping.getMinOccurs() == 0) {
								annotations.append(added ? ", " : "(");
								added = true;
								annotations.append("required=false");
							}
							if (added)
								annotations.append(")");
							annotations.append("\n");
						}
						break;
					}

					info(javaOldSource, "new name: " + newFieldName
							+ " annotations: \n" + annotations.toString());
					// The replacement starts with the newline the pattern consumed, then the
					// annotations, then the declaration rebuilt by toCode with its new name.
					try {
						fieldDeclMatcher.appendReplacement(tempBuffer,
								"\n" + annotations.toString() + declaration.toCode());
					} catch (IllegalArgumentException e) {
						error(javaOldSource,
								"Illegal argument with replacement: \n"
										+ annotations.toString()
										+ declaration.toCode(), null);
						throw e;
					}
				}
			}
			fieldDeclMatcher.appendTail(tempBuffer);
			sourceCode = tempBuffer;

			/* adjust imports */
			sourceCode = replaceImports(javaOldSource, sourceCode,
					importsToRemove, importsToAdd);

			/* replace other field occurrences in source code (without types) */
			mapping = method.getElementMappings(element.getMappedClass(), true);
			// This pass uses the mappings obtained with the flag true and renames every remaining
			// whole-word occurrence of each old field name, in code, comments and string literals
			// alike; a name that maps to itself leaves the text unchanged.
			allFieldMappings = mapping.getMappings(0);
			for (int i = 0; i < allFieldMappings.length; i++) {
				String newFieldName = getMigratedFieldName(allFieldMappings[i]);
				// The \b boundaries keep longer identifiers intact: renaming count leaves counter
				// and myCount untouched.
				Pattern p = Pattern.compile("\\b"
						+ allFieldMappings[i].getField().getName() + "\\b");
				Matcher m = p.matcher(sourceCode);
				tempBuffer = new StringBuffer(sourceCode.length());
				while (m.find()) {
					m.appendReplacement(tempBuffer, newFieldName);
				}
				m.appendTail(tempBuffer);
				sourceCode = tempBuffer;
			}
		}
			break;
		}

		/* write code to new file */
		writeFileContent(javaNewSource, sourceCode);
	}

	private static String buildDocAnnotation(String doc) {
		if (doc == null)
			return "";

		// escaped twice: for the Java string literal and for Matcher.appendReplacement
		StringBuffer sb = new StringBuffer("@XmlDoc(\"");
		for (int i = 0; i < doc.length(); i++) {
			char c = doc.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\\\"");
				break;
			case '$':
				sb.append("\\$");
				break;
			case '\n':
				sb.append("\\\\n");
				break;
			case '\\':
				sb.append("\\\\\\\\");
				break;
			default:
				sb.append(c);
			}
		}
		sb.append("\")\n");
		return sb.toString();
	}

	/**
	 * Groups: 1 is the indent, 2 the visibility, 4 static, 5 the type with optional [], 7 the
	 * name, and 8 the = or ; that ends the match, leaving any initializer outside it. A
	 * declaration must start a line, have an explicit visibility and a single-word type, so final
	 * fields and generic types do not match.
	 */
	private static Pattern FIELD_DECLARATION_PATTERN = Pattern
			.compile("\\n"+// 行首
					"(\\s*)"+ 	// indent(缩进),可以不存在
					"(public|protected|private)"+ // visibility,开始必须以这三个开头
					"(\\s+(static))?"+ // static, optional,
					"\\s+(\\w+(\\[\\])?)"+ // type + array
					"\\s+(\\w+)\\s*"  + // name
					"([\\=\\;])");	// end separator	

	/**
	 * Groups: 1 is the visibility, 3 abstract, 4 the kind, 5 the name, 6 the extends clause, 8 the
	 * implements clause and 10 the throws clause; groups 7 and 9 only repeat list items. A final
	 * modifier prevents the match, and with type parameters the match ends at the name, so later
	 * clauses are neither parsed nor replaced.
	 */
	private static Pattern TYPE_DECLARATION_PATTERN = Pattern
			.compile("\\b"+// 单词的边缘
					"(public|protected|private)"+ 	// visibility
					"(\\s+(abstract))?" +	// abstract, optional
					"\\s+(class|interface|enum)"+	// class/interface/enum
					"\\s+(\\w+)"  +			// name
					"(\\s+extends\\s+\\w+(\\s*,\\s*\\w+)*)?"+	// extends, optional
					"(\\s+implements\\s+\\w+(\\s*,\\s*\\w+)*)?" +// implements, optional
					"(\\s+throws\\s+\\w+(\\s*,\\s*\\w+)*)?" // throws, optional
					);

	/**
	 * Words a migrated field name must not equal; getMigratedFieldName falls back to the base
	 * class name when the lower-cased mapping name is in this list.
	 */
	private static List javaKeyWords = new ArrayList();
	static {
		javaKeyWords.add("if");
		javaKeyWords.add("then");
		javaKeyWords.add("else");
		javaKeyWords.add("switch");
		javaKeyWords.add("case");
		javaKeyWords.add("break");
		javaKeyWords.add("return");
		javaKeyWords.add("continue");
		javaKeyWords.add("do");
		javaKeyWords.add("while");
		javaKeyWords.add("public");
		javaKeyWords.add("private");
		javaKeyWords.add("static");
		javaKeyWords.add("final");
		javaKeyWords.add("class");
		javaKeyWords.add("interface");
		javaKeyWords.add("enum");
		javaKeyWords.add("new");
		javaKeyWords.add("int");
		javaKeyWords.add("byte");
		javaKeyWords.add("char");
		javaKeyWords.add("null");
		javaKeyWords.add("true");
		javaKeyWords.add("false");
		javaKeyWords.add("boolean");
		javaKeyWords.add("this");
		javaKeyWords.add("void");
		javaKeyWords.add("abstract");
		javaKeyWords.add("assert");
		javaKeyWords.add("catch");
		javaKeyWords.add("const");
		javaKeyWords.add("default");
		javaKeyWords.add("double");
		javaKeyWords.add("extends");
		javaKeyWords.add("finally");
		javaKeyWords.add("float");
		javaKeyWords.add("for");
		javaKeyWords.add("goto");
		javaKeyWords.add("implements");
		javaKeyWords.add("import");
		javaKeyWords.add("instanceof");
		javaKeyWords.add("long");
		javaKeyWords.add("native");
		javaKeyWords.add("package");
		javaKeyWords.add("protected");
		javaKeyWords.add("short");
		javaKeyWords.add("strictfp");
		javaKeyWords.add("super");
		javaKeyWords.add("synchronized");
		javaKeyWords.add("throw");
		javaKeyWords.add("throws");
		javaKeyWords.add("transient");
		javaKeyWords.add("try");
		javaKeyWords.add("volatile");
	}

	/**
	 * Lower-cases the first letter of the XML name, so Label gives label; when the result is in
	 * javaKeyWords, as Default giving default is, or when the name is null, the name
	 * ClassHelper.getSimpleName returns for the base class is used, with its first letter
	 * lower-cased.
	 */
	private static String getMigratedFieldName(FieldMapping fieldMapping) {

		// name provided in mapping
		String name = fieldMapping.getName();
		if (name != null) {
			name = (Character.toLowerCase(name.charAt(0)) + name.substring(1));
			if (!javaKeyWords.contains(name)) {
				return name;
			}
		}

		// else, base class
		name = ClassHelper.getSimpleName(fieldMapping.getBaseClass());
		name = (Character.toLowerCase(name.charAt(0)) + name.substring(1));
		return name;
	}

	/**
	 * Drops everything up to and including the first occurrence of prefix, then splits on commas
	 * and trims each part. Example: " implements A , B" gives [A, B], and null gives an empty
	 * list.
	 */
	private static List tokenize(String declaration, String prefix) {
		ArrayList ret = new ArrayList();
		if (declaration == null)
			return ret;

		if (prefix != null) {
			int idx = declaration.indexOf(prefix);
			if (idx >= 0) {
				declaration = declaration.substring(idx + prefix.length());
			}
		}

		String[] tokens = declaration.split(",");
		if (tokens == null || tokens.length == 0)
			return ret;

		for (int i = 0; i < tokens.length; i++) {
			ret.add(tokens[i].trim());
		}
		return ret;
	}

	/**
	 * Editable form of one type declaration match: callers change the lists, and toCode writes the
	 * declaration back on one line with single spaces, dropping any clause whose list has become
	 * empty.
	 */
	private static class TypeDeclaration {
		String visibility;
		String abstrct;
		String type;
		String name;
		List/* <String> */extendsList;
		List/* <String> */implementsList;
		List/* <String> */throwsList;

		/**
		 * Group numbers follow TYPE_DECLARATION_PATTERN; optional groups that did not match are
		 * null, and tokenize turns them into empty lists.
		 */
		public TypeDeclaration(Matcher matcher) {
			visibility = matcher.group(1);
			abstrct = matcher.group(3);
			type = matcher.group(4);
			name = matcher.group(5);
			String extendsStr = matcher.group(6);
			String implementsStr = matcher.group(8);
			String throwsStr = matcher.group(10);
			extendsList = tokenize(extendsStr, "extends");
			implementsList = tokenize(implementsStr, "implements");
			throwsList = tokenize(throwsStr, "throws");
		}

		/**
		 * Example: visibility public, type class, name Foo and implements [A, B] give "public
		 * class Foo implements A, B".
		 */
		public String toCode() {
			StringBuffer sb = new StringBuffer();
			if (visibility != null) {
				sb.append(visibility);
				sb.append(' ');
			}
			if (abstrct != null) {
				sb.append("abstract ");
			}
			sb.append(type);
			sb.append(' ');
			sb.append(name);
			if (extendsList != null && extendsList.size() > 0) {
				sb.append(" extends");
				for (int i = 0; i < extendsList.size(); i++) {
					if (i > 0)
						sb.append(',');
					sb.append(' ');
					sb.append(extendsList.get(i));
				}
			}
			if (implementsList != null && implementsList.size() > 0) {
				sb.append(" implements");
				for (int i = 0; i < implementsList.size(); i++) {
					if (i > 0)
						sb.append(',');
					sb.append(' ');
					sb.append(implementsList.get(i));
				}
			}
			if (throwsList != null && throwsList.size() > 0) {
				sb.append(" throws");
				for (int i = 0; i < throwsList.size(); i++) {
					if (i > 0)
						sb.append(',');
					sb.append(' ');
					sb.append(throwsList.get(i));
				}
			}
			return sb.toString();
		}
	}

	/**
	 * Parsed field declaration match; toCode rebuilds the text from the indent through the
	 * separator, so an initializer after = continues right after the returned text.
	 */
	private static class FieldDeclaration {
		String indent;
		String visibility;
		String statik;
		String type;
		String name;
		String sep;

		public FieldDeclaration(Matcher matcher) {
			indent = matcher.group(1);
			// The \s* after the leading newline can span blank lines, so line breaks are removed
			// and only the spaces or tabs of the declaration's own line remain.
			if (indent == null) 
				indent = "";
			else
				indent = indent.replaceAll("[\\n\\r]", "");
			visibility = matcher.group(2);
			statik = matcher.group(4);
			type = matcher.group(5);
			name = matcher.group(7);
			sep = matcher.group(8);
		}

		/**
		 * Example: indent of four spaces, private, type int, name count and separator ; give "
		 * private int count;"; with = the result ends in "count=" with no space before it.
		 */
		public String toCode() {
			StringBuffer sb = new StringBuffer();
			sb.append(indent);
			if (visibility != null) {
				sb.append(visibility);
				sb.append(' ');
			}
			if (statik != null) {
				sb.append(statik);
				sb.append(' ');
			}
			sb.append(type);
			sb.append(' ');
			sb.append(name);
			sb.append(sep);
			return sb.toString();
		}
	}

}
