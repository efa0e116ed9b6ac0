package com.velderen.general;

/**
 * Outcome of an API call as the screens branch on it.
 */
public enum ResultStatus {

    SUCCESS,
    FAILURE,
    SOME_THING_WENT_WRONG,
    DATABASE_EMPTY,
    DATABASE_SOME_THING_WENT_WRONG

}
