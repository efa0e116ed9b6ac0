package app.core.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A competition as the detail screen shows it: its texts, the way to join (type "open",
 * "question", "image", "Quiz", "Cashmail" or "StoreTransaction"), what joining costs, its prizes
 * and, once it has ended, its winners. Serializable, since it travels in an Intent extra.
 */
public class Competition implements Serializable {

    public int id;
    /**
     * String fields start empty rather than null, so they can be compared and shown before every
     * value is filled in.
     */
    public String type = "";
    public String title = "";
    public String shortText = "";
    public String bannerUrl = "";
    public String termsAndConditions = "";
    /** dd-MM-yyyy. */
    public String endDate = "";
    /** dd-MM-yyyy: the date by which a store transaction has to be completed. */
    public String completionDate = "";
    /** "yes" once the user has joined. */
    public String joined = "";
    /** "Free" or "Paid". */
    public String joinType = "";
    public float joinCost;
    public int participants;
    public int storeId;
    public int uploadRequired;
    public String prizeType = "";
    public float prizeAmount;
    public String productPrize = "";
    public String otherPrize = "";
    /** A JSON array whose first element holds the cashmail's image and id. */
    public String cashmailData = "";
    public String extraParameter = "";
    /**
     * Both lists start empty. Prize must stay Serializable, or passing this object in an Intent
     * fails.
     */
    public ArrayList<Prize> prizes = new ArrayList<Prize>();
    public ArrayList<Prize> winners = new ArrayList<Prize>();
}
