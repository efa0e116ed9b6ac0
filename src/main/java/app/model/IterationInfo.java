package app.model;

/**
 * The bingo game's running iteration: card price, prize, status and ids.
 */
public class IterationInfo {

    public float price;
    public int prize;
    /**
     * status is the raw number the API sends.
     */
    public int status;
    public int gameId;
    public int iterationId;
    public String dateCreated;
    public String dateUpdated;
}
