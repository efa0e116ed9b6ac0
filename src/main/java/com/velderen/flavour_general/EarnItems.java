package com.velderen.flavour_general;

import com.velderen.NuCash.NL.R;

/**
 * The general flavour's how-it-works steps: step number icon, icon, title and description of
 * each, in order.
 */
public class EarnItems {

    /**
     * The four arrays are read together by index, so they must keep the same length and order.
     */
    public static final int[] countIcons = {R.drawable.info_step_1, R.drawable.info_step_2, R.drawable.info_step_3};
    public static final int[] earnIcons = {R.drawable.info_earn_shop, R.drawable.info_earn_cashback, R.drawable.info_earn_payout};
    public static final String[] earnTitles = {"Choose a shop", "Collect cashback", "Cash out"};
    public static final String[] earnDescriptions = {
            "Open a shop through the app and shop as you always do.",
            "The shop pays us a fee and we add your cashback to your balance.",
            "Once your balance reaches the minimum you can cash it out."
    };
}
