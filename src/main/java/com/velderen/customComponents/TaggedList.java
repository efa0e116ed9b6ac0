package com.velderen.customComponents;

import com.velderen.general.ResultStatus;

import java.util.ArrayList;

/**
 * A list of parsed items tagged with the outcome of the call that fetched them and, on failure,
 * the server's message.
 */
public class TaggedList<T> extends ArrayList<T> {

    /**
     * ArrayList's own copying doesn't carry status and message; copy them explicitly, as
     * AppUtils.copyList does.
     */
    public ResultStatus status;
    public String message;

}
