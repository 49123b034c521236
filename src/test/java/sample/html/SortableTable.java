package sample.html;

/**
 * A table sorted on its title.
 */
public class SortableTable extends Table {
	private boolean xmlAttrOpt_Descending;
	private String xmlAttrOpt_Default;

	public String getTitle() {
		// Refers to Table's field, which the migrator renames to title.
		return xmlAttr_Title;
	}
}
