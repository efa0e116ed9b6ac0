package app.model;

/**
 * One jackpot winner as the jackpot call lists it: the amount won, the day, and who won it.
 * isClaim is 1 once the winner has claimed the prize.
 */
public class JackpotWinner {

    /**
     * value and dateAdded are kept as sent, unparsed.
     */
    public String value;
    public String dateAdded;
    public int userId;
    public String userName;
    public int isClaim;

}
