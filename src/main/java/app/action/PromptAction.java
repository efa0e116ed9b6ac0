/*
 * Lists two prompt actions, REACTIVATE and ANSWER, as enum constants.
 */
package app.action;

public enum PromptAction {

    REACTIVATE,
    ANSWER

}
