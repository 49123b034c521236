/*
 * Element sample whose field names cover each naming rule. The static xmlAttr_Version, the bare
 * xmlAttr and rows match no rule, so none of them is mapped.
 */
package sample.html;

import org.ow2.opensuit.xmlmap.interfaces.IXmlObject;

import sample.Align;
import sample.IWidget;

/**
 * A table of widgets.
 */
public class Table implements IXmlObject, IWidget {
	// the caption on top
	protected String xmlAttr_Title;
	protected Align xmlAttrOpt_Class;
	protected IWidget[] xmlChildOpt5_Column;
	protected IWidget xmlChild_Footer;
	protected Table[] xmlDirectChildOpt_Table;
	protected String xmlContent;
	protected Table xmlAncestor_Parent;
	protected static String xmlAttr_Version = "1";
	protected String xmlAttr;
	private int rows;
}
