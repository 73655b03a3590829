/*
 * Names three modes, each paired with a lowercase text label.
 */
package com.galvitro.exiflibrary.values.box;

public enum Mode {
    CONVERT("convert"), VIDEO("video"), RECOVERY("recovery");

    private final String mMode;

    private Mode(String mode) {
        this.mMode = mode;
    }

}
