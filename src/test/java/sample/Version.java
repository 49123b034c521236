package sample;

/**
 * Not mapped: copied as it is.
 */
public class Version {
	/**
	 * Static, and the class has no marker, so this maps nothing and the file is copied unchanged.
	 */
	public static String xmlAttr_Number = "1.0";
}
