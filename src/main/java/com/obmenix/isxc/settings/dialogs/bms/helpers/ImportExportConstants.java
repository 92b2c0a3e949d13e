package com.obmenix.isxc.settings.dialogs.bms.helpers;

/**
 * 
 * Constants used in Export Import
 * 
 *
 */
public class ImportExportConstants
{
    /**
     * Exporter version identifier
     */
    public final static String EXPORTER_VERSION_KEY = "V";
    /**
     * Exporter version identifier: Version 2.0
     */
    public final static String EXPORTER_VERSION_20 = "2.0";
    /**
     * The prefix character used to identify export attributes
     */
    public final static String EXPORT_ATTRIBUTE_IDENTIFIER = "#";
    
    /**
     * The attribute equals operator
     */
    public final static String EXPORT_ATTRIB_EQUALS = "=";
    
    /**
     * The wild card character
     */
    public final static String WILD_CARD = "*";
    /**
	 * The file extension for CSV
	 */
    public final static String CSV_EXT = ".CSV";
    
    /**
	 * A comma
	 */
    public static final String DELIM = ",";
}
