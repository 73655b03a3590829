package com.galvitro.providerlibrary.common.values;

/**
 * State's enum.
 */
public enum State {
    /**
     * toString returns these strings exactly as written, including their case.
     */
    DONE("done"),
    IN_PROGRESS("inProgress"),
    ERROR("error")
    ;

    private final String mState;

    State(String state) {
        this.mState = state;
    }

    /**
     * Get json value of State.
     *
     * @return String value
     */
    public String toString() {
        return mState;
    }
}
