package com.velderen.general;

/**
 * Names of the feature switches a flavour's constants class holds (read with
 * AppUtils.isFeatureEnabled), and the flavour's cashout screen titles.
 */
public class AppFlags {

    public static final String GIFTS = "GIFTS";
    public static final String ANNUAL = "ANNUAL";
    public static final String HOW_IT_WORKS_VIDEO = "HOW_IT_WORKS_VIDEO";
    /**
     * The values, not the Java names, must match the flavour's constant fields (BIC_CODE,
     * MASTER_CARD).
     */
    public static final String bicCodeEnabled = "BIC_CODE";
    public static final String masterCardEnabled = "MASTER_CARD";

    public static final String cardGiftTitle = "Gift cards";
    public static final String giftTitle = "Gifts";
}
