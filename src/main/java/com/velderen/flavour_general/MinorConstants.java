package com.velderen.flavour_general;

/**
 * The general flavour's feature switches, one static boolean per AppFlags name.
 */
public class MinorConstants {

    /**
     * Field names must match the AppFlags strings exactly. isFeatureEnabled reads them by
     * reflection and treats a missing name as false.
     */
    public static final boolean GIFTS = true;
    public static final boolean ANNUAL = false;
    public static final boolean HOW_IT_WORKS_VIDEO = true;
    public static final boolean BIC_CODE = true;
    public static final boolean MASTER_CARD = true;
}
