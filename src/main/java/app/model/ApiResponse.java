package app.model;

import com.velderen.general.ResultStatus;

/**
 * Outcome of an API call that returns no list: the status and the server's message.
 */
public class ApiResponse {

    public ResultStatus status;
    public String message;

    /** The outcome a body of the form {"status": "SUCCESS"|"FAILURE", "message": ...} reports. */
    public static ApiResponse from(String body) {
        ApiResponse response = new ApiResponse();
        try {
            org.json.JSONObject object = new org.json.JSONObject(body);
            // Bad JSON or a missing status key lands in the catch below. Message is then never
            // read and stays null.
            String status = object.getString("status");
            response.message = com.velderen.general.AppUtils.getJsonString(object, "message");
            // The match ignores case, so "success" also counts. Any other status word maps to
            // SOME_THING_WENT_WRONG.
            if (status.equalsIgnoreCase("SUCCESS")) {
                response.status = ResultStatus.SUCCESS;
            } else if (status.equalsIgnoreCase("FAILURE")) {
                response.status = ResultStatus.FAILURE;
            } else {
                response.status = ResultStatus.SOME_THING_WENT_WRONG;
            }
        } catch (Exception e) {
            response.status = ResultStatus.SOME_THING_WENT_WRONG;
        }
        return response;
    }
}
