package com.velderen.flavour_general;

/**
 * The countries the general flavour orders cards for, as ISO 3166 codes; the first is the home
 * country.
 */
public class SupportedCountries {

    /**
     * Keep the home country at index 0.
     */
    public static final String[] COUNTRY_CODES = {"NL"};
}
