package app.model;

/**
 * The player's bingo cards of one iteration: each card's numbers (comma separated, row by row),
 * whether the cards were free, and the marked cells as keys "c<card>n<position>".
 */
public class CardsData {

    public String card1;
    public String card2;
    public String card3;
    public String card4;
    public String card5;
    public String card6;
    /**
     * An entry c2n7 in selectedNums is position 7 of card 2.
     */
    public int isFree;
    public String selectedNums;
}
