package com.zalvilor.highplayer.base.exception;

/**
 * A task failed; the code is the server's result code or a TaskError name.
 */
public class TaskException extends Exception {

    public enum TaskError {
        resultIllegal, timeout
    }

    public TaskException(String code) {
        super(code);
    }

    public TaskException(String code, String message) {
        super(message);
    }
}
