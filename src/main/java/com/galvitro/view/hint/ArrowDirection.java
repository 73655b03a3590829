/*
 * Maps the integer arrowDirection attribute to a constant and back; Balloon switches on the
 * constant to place its arrow.
 */
package com.galvitro.view.hint;

/**
 * The side of a BalloonLayout its arrow points out of; the *_CENTER values put the arrow in the
 * middle of that side. The value is the one the arrowDirection attribute holds.
 */
public enum ArrowDirection {
    LEFT(0),
    RIGHT(1),
    TOP(2),
    BOTTOM(3),
    LEFT_CENTER(4),
    RIGHT_CENTER(5),
    TOP_CENTER(6),
    BOTTOM_CENTER(7);

    private final int value;

    ArrowDirection(int value) {
        this.value = value;
    }

    /**
     * An unknown value gives LEFT, the layout's default direction.
     */
    public static ArrowDirection fromInt(int value) {
        // Linear search over the eight constants: 6 gives TOP_CENTER, while 9 or any negative
        // number gives LEFT.
        for (ArrowDirection direction : values()) {
            if (direction.value == value) {
                return direction;
            }
        }
        return LEFT;
    }

    public int getValue() {
        return value;
    }
}
