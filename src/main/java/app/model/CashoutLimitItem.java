package app.model;

import java.io.Serializable;

/**
 * The PayPal cashout amounts a user can choose (comma separated) and the first one shown.
 */
public class CashoutLimitItem implements Serializable {

    /**
     * For example "10,25,50" offers three amounts.
     */
    public String amounts;
    public float initialAmount;
}
