package org.ow2.opensuit.xmlmap.mapping;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ow2.opensuit.xmlmap.utils.ClassHelper;

/**
 * Reads the mapping from the names of the fields:
 * <ul>
 * <li>xmlAttr[Opt]_Name: attribute</li>
 * <li>xmlChild[Opt][N]_Name: child</li>
 * <li>xmlDirectChild[Opt][N]_Name: direct child</li>
 * <li>xmlContent[_Name]: content</li>
 * <li>xmlAncestor[_Name]: ancestor</li>
 * </ul>
 * Opt gives minOccurs 0, else 1. An array field has maxOccurs N, or Integer.MAX_VALUE without N;
 * any other field has 1. Docs come from the properties bundle named after the class.
 */
public class NamingRulesMappingMethod implements IMappingMethod {

	/**
	 * Groups: 1 attribute Opt, 2 attribute name, 3 child kind, 4 child Opt, 5 child N, 6 child
	 * name, 7 content or ancestor, 8 its name.
	 */
	private static Pattern FIELD_NAME_PATTERN = Pattern
			.compile("xmlAttr(Opt)?_(\\w+)"
					+ "|xml(Child|DirectChild)(Opt)?(\\d*)_(\\w+)"
					+ "|xml(Content|Ancestor)(?:_(\\w+))?");

	public String getElementDetails(Locale locale, Class clazz) {
		// The key is the simple name, so sample.html.Table looks up "Table" in its own bundle.
		return getDoc(locale, clazz, ClassHelper.getSimpleName(clazz));
	}

	public int getNbOfEnumItems(Class enumeration) {
		return getEnumItems(enumeration).size();
	}

	public String getEnumItemName(Class enumeration, int index) {
		// The items are listed again on each call; an index out of range throws
		// IndexOutOfBoundsException.
		return ((Field) getEnumItems(enumeration).get(index)).getName();
	}

	public String getEnumItemDetails(Locale locale, Class enumeration,
			String item) {
		// The key is the item's field name, such as "CENTER".
		return getDoc(locale, enumeration, item);
	}

	public ElementMapping getElementMappings(Class clazz, boolean inherited) {
		List mappings = new ArrayList();
		// Without inherited the loop stops after the class itself; with it, the class's fields
		// come before those of each superclass, up to Object.
		for (Class c = clazz; c != null; c = inherited ? c.getSuperclass()
				: null) {
			Field[] fields = c.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				// Static fields are skipped, so a constant named like a mapping, such as Table's
				// xmlAttr_Version, maps nothing.
				if (Modifier.isStatic(fields[i].getModifiers()))
					continue;
				FieldMapping mapping = getFieldMapping(fields[i]);
				if (mapping != null)
					mappings.add(mapping);
			}
		}
		return new ElementMapping((FieldMapping[]) mappings
				.toArray(new FieldMapping[mappings.size()]));
	}

	public String getMappingDetails(Locale locale, FieldMapping mapping) {
		Field field = mapping.getField();
		// The bundle is that of the declaring class, so an inherited field takes its doc from its
		// superclass's bundle.
		return getDoc(locale, field.getDeclaringClass(), field.getName());
	}

	/**
	 * The mapping that the field's name gives, or null where it gives none.
	 */
	private static FieldMapping getFieldMapping(Field field) {
		Matcher m = FIELD_NAME_PATTERN.matcher(field.getName());
		// The whole name must match: a bare xmlAttr, without _Name, gives no mapping.
		if (!m.matches())
			return null;

		int type;
		String name;
		boolean optional;
		// Stays empty for attributes, content and ancestor, so an array field of theirs gets
		// maxOccurs Integer.MAX_VALUE.
		String max = "";
		if (m.group(2) != null) {
			type = FieldMapping.ATTRIBUTE;
			optional = m.group(1) != null;
			name = m.group(2);
		} else if (m.group(6) != null) {
			// Group 3 is either "Child" or "DirectChild".
			type = "Child".equals(m.group(3)) ? FieldMapping.CHILD
					: FieldMapping.DIRECT_CHILD;
			optional = m.group(4) != null;
			max = m.group(5);
			name = m.group(6);
		} else {
			type = "Content".equals(m.group(7)) ? FieldMapping.CONTENT
					: FieldMapping.ANCESTOR;
			// Content and ancestor have no Opt, so their minOccurs is always 1.
			optional = false;
			// Group 8 is null for a plain xmlContent or xmlAncestor, so the name is null.
			name = m.group(8);
		}

		int maxOccurs = 1;
		// xmlChildOpt5_Column of type IWidget[] gives minOccurs 0 and maxOccurs 5. N on a field
		// that is not an array is ignored. An N too large for an int makes parseInt throw
		// NumberFormatException.
		if (field.getType().isArray())
			maxOccurs = max.length() > 0 ? Integer.parseInt(max)
					: Integer.MAX_VALUE;
		return new FieldMapping(field, name, type, optional ? 0 : 1, maxOccurs);
	}

	/**
	 * The public static fields of the enumeration's own type, in their order of declaration.
	 */
	private static List getEnumItems(Class enumeration) {
		List items = new ArrayList();
		Field[] fields = enumeration.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			int modifiers = fields[i].getModifiers();
			// Other static fields, such as Align's int count, are not items.
			if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)
					&& fields[i].getType() == enumeration)
				items.add(fields[i]);
		}
		return items;
	}

	/**
	 * The text under the key in the properties bundle named after the class (Table.properties
	 * beside Table.class, Table_fr.properties for French), or null. The bundle of the default
	 * locale is never taken in place of the one asked.
	 */
	private static String getDoc(Locale locale, Class clazz, String key) {
		try {
			// The class's own loader finds the properties file beside its class file. The
			// no-fallback control keeps the default locale's bundle out of the lookup.
			ResourceBundle bundle = ResourceBundle.getBundle(clazz.getName(),
					locale, clazz.getClassLoader(), ResourceBundle.Control
							.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
			// containsKey also looks in parent bundles, so a key missing from Table_fr.properties
			// is still found in Table.properties.
			return bundle.containsKey(key) ? bundle.getString(key) : null;
		} catch (MissingResourceException e) {
			// Having no bundle at all for the class just means there is no doc.
			return null;
		}
	}
}
