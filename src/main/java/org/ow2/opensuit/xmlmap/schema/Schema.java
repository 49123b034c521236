package org.ow2.opensuit.xmlmap.schema;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;

import org.ow2.opensuit.xmlmap.interfaces.IEnumeration;
import org.ow2.opensuit.xmlmap.interfaces.IXmlObject;
import org.ow2.opensuit.xmlmap.interfaces.IXmlSubstitutionGroup;
import org.ow2.opensuit.xmlmap.mapping.IMappingMethod;
import org.ow2.opensuit.xmlmap.mapping.NamingRulesMappingMethod;

/**
 * The schema of a Java package, its mapping read by naming rules.
 */
public class Schema implements ISchema {

	private String javaPackage;
	private IMappingMethod method = new NamingRulesMappingMethod();
	/* Class -> ISchemaElement */
	private Map elements = new HashMap();

	public Schema(String javaPackage) {
		this.javaPackage = javaPackage;
	}

	/**
	 * Looks for the package in the directories and jar files of the class loader that loaded this
	 * class, the one that loads the classes to migrate. A jar is only found through its directory
	 * entries, which jar tools write. Each class is loaded without being initialised, then is an
	 * enumeration where it is an IEnumeration, a substitution group where it is an interface
	 * extending IXmlSubstitutionGroup, an element where it is a class (abstract ones too)
	 * implementing IXmlObject, and else not mapped.
	 */
	public void buildFromClassPath() throws IOException,
			URISyntaxException, ClassNotFoundException {
		// Uses the loader of this class, so the scanned classes must be on the same classpath as
		// this program.
		ClassLoader loader = getClass().getClassLoader();
		String path = javaPackage.replace('.', '/');
		// Several roots may hold the package, such as a directory and a jar, and each one is
		// scanned.
		Enumeration urls = loader.getResources(path);
		// When no root holds the package, the ClassNotFoundException message is what the migrator
		// prints.
		if (!urls.hasMoreElements())
			throw new ClassNotFoundException("Package " + javaPackage
					+ " not found on the classpath");

		List classNames = new ArrayList();
		while (urls.hasMoreElements()) {
			URL url = (URL) urls.nextElement();
			if ("jar".equals(url.getProtocol())) {
				Enumeration entries = ((JarURLConnection) url.openConnection())
						.getJarFile().entries();
				while (entries.hasMoreElements()) {
					String name = ((JarEntry) entries.nextElement()).getName();
					// The trailing "/" keeps out packages that only share the prefix, while
					// sub-packages are still taken. Cutting 6 characters drops ".class", so
					// "sample/html/Table.class" gives "sample.html.Table".
					if (name.startsWith(path + "/") && name.endsWith(".class"))
						classNames.add(name.substring(0, name.length() - 6)
								.replace('/', '.'));
				}
			} else {
				// Only non-jar URLs reach here; for a URL that is not file:, new File(URI) throws
				// IllegalArgumentException.
				listClasses(new File(url.toURI()), javaPackage, classNames);
			}
		}

		for (int i = 0; i < classNames.size(); i++) {
			// With initialize false, no static block runs and fields such as Align.LEFT are not
			// created while scanning.
			Class clazz = Class.forName((String) classNames.get(i), false,
					loader);
			int type = 0;
			// This is tested first, so a type that is also an interface or an IXmlObject is still
			// an enumeration.
			if (IEnumeration.class.isAssignableFrom(clazz))
				type = ISchemaElement.ENUMERATION;
			else if (clazz.isInterface()) {
				// An interface that extends only IXmlObject is not an element.
				if (IXmlSubstitutionGroup.class.isAssignableFrom(clazz))
					type = ISchemaElement.SUBSTITUTION_GROUP;
			} else if (IXmlObject.class.isAssignableFrom(clazz))
				type = ISchemaElement.ELEMENT;
			// A class found under two roots is the same Class object, so it is put once.
			if (type != 0)
				elements.put(clazz, new SchemaElement(this, type, clazz));
		}
	}

	/**
	 * Adds the names of the classes in the directory and its sub-directories.
	 */
	private static void listClasses(File dir, String packageName,
			List classNames) {
		// list gives null for a missing or unreadable directory, and that branch is then skipped.
		String[] names = dir.list();
		if (names == null)
			return;
		for (int i = 0; i < names.length; i++) {
			File child = new File(dir, names[i]);
			// Each sub-directory adds its name to the package, so sample/html gives sample.html. A
			// nested class appears as Outer$Inner, the binary name that Class.forName takes.
			if (child.isDirectory())
				listClasses(child, packageName + "." + names[i], classNames);
			else if (names[i].endsWith(".class"))
				classNames.add(packageName + "."
						+ names[i].substring(0, names[i].length() - 6));
		}
	}

	public ISchemaElement getElement(Class clazz) {
		return (ISchemaElement) elements.get(clazz);
	}

	public IMappingMethod getMethod() {
		return method;
	}
}
