/*
 * Common fields of every command response, exposed through getters only; nothing in these classes
 * sets them. Progress and Error give the shapes of the nested progress and error objects, and
 * subclasses add a results object of their own.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * Response of a command: its name, state ("done", "inProgress" or "error"), ID, progress and
 * error. The subclasses add the results of their command.
 */
public class CommandsResponseBody {
    private String name;
    private String state;
    private String id;
    private Progress progress;
    /**
     * Inside this class and its subclasses, Error names the nested class below and shadows
     * java.lang.Error.
     */
    private Error error;

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public String getId() {
        return id;
    }

    public Progress getProgress() {
        return progress;
    }

    public Error getError() {
        return error;
    }

    public static class Progress {
        /**
         * Boxed, so it stays null unless set.
         */
        private Float completion;

        public Float getCompletion() {
            return completion;
        }
    }

    public static class Error {
        private String code;
        private String message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
