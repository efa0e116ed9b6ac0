package app.model;

/**
 * The state of a bingo iteration: the numbers drawn (today's and all), the winner once there is
 * one, whether the prize is paid out, the seconds it has run and the seconds to the next one.
 */
public class WinnerInfo {

    public int iterationId;
    public int gameId;
    public int winnerId;
    public String winDate;
    public String todayNums;
    public int isCashed;
    public String totalDrawn;
    public String dateCreated;
    public String seconds;
    public String nextIteration;
}
