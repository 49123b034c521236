package org.ow2.opensuit.xmlmap.mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * The field mappings of an element.
 */
public class ElementMapping {

	private FieldMapping[] mappings;

	public ElementMapping(FieldMapping[] mappings) {
		this.mappings = mappings;
	}

	/**
	 * The mappings whose type is in the mask, e.g. FieldMapping.CHILD | FieldMapping.DIRECT_CHILD;
	 * 0 gives them all.
	 */
	public FieldMapping[] getMappings(int mask) {
		// With mask 0 the stored array itself is returned, not a copy, so changes to it show in
		// this mapping.
		if (mask == 0)
			return mappings;
		List ret = new ArrayList();
		for (int i = 0; i < mappings.length; i++) {
			// A mapping is kept when any bit of its type is in the mask, and the mappings keep
			// their order.
			if ((mappings[i].getType() & mask) != 0)
				ret.add(mappings[i]);
		}
		return (FieldMapping[]) ret.toArray(new FieldMapping[ret.size()]);
	}
}
