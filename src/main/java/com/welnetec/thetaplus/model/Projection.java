/*
 * Defines the enums used for display settings. BackgroundType and ProjectionType each carry an
 * integer id that indexes a label array and can be looked up with perse, while Orientation is
 * chosen from a width and height.
 */
package com.welnetec.thetaplus.model;

/**
 * Projection
 *
 */
public class Projection {

    /**
     * enum of background type
     */
    public enum BackgroundType {
        NONE (0),
        COLOR(1),
        IMAGE(2);

        /**
         * This id is both the key that perse matches and the index into LABEL, so ids must stay 0
         * to 2 in the same order as LABEL.
         */
        int type;

        BackgroundType(final int type) {
            this.type = type;
        }

        private static final String[] LABEL = {"None", "Color", "Image"};

        public String getLabel() {
            return LABEL[type];
        }

        /**
         * Indexes by declaration order, not by type id; an ordinal outside 0 to 2 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static BackgroundType fromOrdinal(final int ordinal) {
            final BackgroundType[] types = BackgroundType.class.getEnumConstants();
            return types[ordinal];
        }

        /**
         * Scans every constant for a matching id and returns null for an unknown one, e.g.
         * perse(5), so callers must check the result.
         */
        public static BackgroundType perse(final int type) {
            for (final BackgroundType backgroundType: BackgroundType.values()) {
                if (backgroundType.type == type) {
                    return backgroundType;
                }
            }
            return null;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * enum of projection type
     */
    public enum ProjectionType {
        MIRROR_BALL(0),
        LITTLE_PLANET(1),
        EQUIRECTANGULAR(2),
        RECTILINEAR(3),
        SPLIT(4)
        ;

        int type;

        ProjectionType(final int type) {
            this.type = type;
        }

        public int getTypeId() {
            return this.type;
        }

        private static final String[] DESCRIPTIONS = {
                "MirrorBall",
                "LittlePlanet",
                "Equirectangular",
                "Rectilinear",
                "Split"
        };

        @Override
        public String toString() {
            // The id indexes DESCRIPTIONS directly, so ids 0 to 4 must match that array's order.
            return DESCRIPTIONS[type];
        }

        public static ProjectionType perse(final int type) {
            for (final ProjectionType projectionType: ProjectionType.values()) {
                if (projectionType.type == type) {
                    return projectionType;
                }
            }
            return null;
        }
    }

    /**
     * orientation derived from width and height:
     *  VERTICAL when width is less than height, otherwise HORIZONTAL
     *
     */
    public enum Orientation {
        VERTICAL,
        HORIZONTAL,
        ;

        public static Orientation getOrientation(final int width, final int height) {
            // A square size such as 100x100 gives HORIZONTAL, because only a strictly smaller
            // width counts as VERTICAL.
            if (width < height) {
                return VERTICAL;
            }
            return HORIZONTAL;
        }
    }

}
