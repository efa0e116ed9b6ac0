package app.deals;

/**
 * Values for the types of deal:
 * <ul>
 *     <li>New</li>
 *     <li>Tips</li>
 *     <li>Latest</li>
 *     <li>Specials</li>
 *     <li>Kortingscode</li>
 * </ul>
 */
public class DealFilters {
    /**
     * These are the filter keys passed as the deal type; the coupon key uses the plural Dutch
     * word, not an English one.
     */
    public static String NEW = "new";
    public static String TIP = "tip";
    public static String LATEST = "latest";
    public static String SPECIAL = "special";
    public static String COUPONS = "kortingscodes";
}
