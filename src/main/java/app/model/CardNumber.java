package app.model;

/**
 * One cell of a bingo card: its number ("" for a blank cell) and whether the player marked it.
 */
public class CardNumber {

    /**
     * Text, so a blank cell can be "".
     */
    public String number;
    public boolean marked;
}
