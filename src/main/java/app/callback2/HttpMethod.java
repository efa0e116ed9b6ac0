package app.callback2;

/**
 * HTTP methods that HttpRequest can send.
 */
public enum HttpMethod {

    /**
     * The name is passed as the request verb, so each constant must be spelled as the HTTP method.
     */
    GET,
    POST

}
