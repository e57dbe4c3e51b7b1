package com.manageengine.meagent.exception;

/*
 * Stand-in for the agent framework's failure (com.manageengine.meagent.exception.MEAgentException).
 */
public class MEAgentException extends Exception {

    public MEAgentException(String message, Throwable cause) {
        super(message, cause);
    }
}
