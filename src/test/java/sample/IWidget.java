package sample;

import org.ow2.opensuit.xmlmap.interfaces.IXmlImportable;
import org.ow2.opensuit.xmlmap.interfaces.IXmlObject;
import org.ow2.opensuit.xmlmap.interfaces.IXmlSubstitutionGroup;

/**
 * Anything that shows in a page.
 */
public interface IWidget extends IXmlSubstitutionGroup, IXmlImportable, IXmlObject {
}
