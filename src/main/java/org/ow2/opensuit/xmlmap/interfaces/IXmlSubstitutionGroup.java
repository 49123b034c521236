package org.ow2.opensuit.xmlmap.interfaces;

/**
 * Marker of an interface that stands for a substitution group: any element implementing it may
 * stand where it is expected.
 */
public interface IXmlSubstitutionGroup {
}
