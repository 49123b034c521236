package org.ow2.opensuit.xmlmap.interfaces;

/**
 * Marker of an enumeration: its items are its public static fields of its own type.
 */
public interface IEnumeration {
}
