package app.model;

import com.velderen.general.ResultStatus;

/**
 * Outcome of an API call that returns no list: the status and the server's message.
 */
public class ApiResponse {

    public ResultStatus status;
    public String message;

}
