package app.callback2;

/**
 * HTTP methods that ApiRequest can send.
 */
public enum HttpMethod {

    GET,
    POST

}
