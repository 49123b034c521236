package org.ow2.opensuit.xmlmap.interfaces;

/**
 * Marker of a class mapped to an XML element by naming rules.
 */
public interface IXmlObject {
}
