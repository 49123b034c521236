package org.ow2.opensuit.xmlmap.interfaces;

/**
 * Marker of a substitution group whose elements may be imported from another document.
 */
public interface IXmlImportable {
}
