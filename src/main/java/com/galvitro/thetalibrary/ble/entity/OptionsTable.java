/*
 * Collects camera setting options as nested enums, where most constants pair a numeric code held
 * in a byte or short with a string form, and some also carry a numeric id or extra fields.
 * Conversion runs both ways through static lookups: valueOf takes the numeric code, nameOf the
 * string, idOf the numeric id, and TimeZoneEnum uses tzValueOf for its offset text. Each lookup
 * walks values() in declaration order and returns the first constant whose field equals the
 * argument, or null when nothing matches, so callers must check the result. The enums share no
 * state and need no call order.
 */
package com.galvitro.thetalibrary.ble.entity;

/**
 * Has no fields or methods of its own; it only groups the nested enums, which callers reach as
 * OptionsTable.Preset, OptionsTable.Iso and so on.
 */
public class OptionsTable {

    /**
     * Codes here are shorts from 0x0000 for APPLY to 0x0004 for DISAPPLY, so the numeric lookup
     * takes a short rather than a byte.
     */
    public enum TopBottomCorrection {
        APPLY((short)0x0000 , "Apply"),
        APPLYAUTO( (short)0x0001, "ApplyAuto"),
        APPLYSAVE((short)0x0002, "ApplySave"),
        APPLYLOAD((short)0x0003, "ApplyLoad"),
        DISAPPLY((short)0x0004, "Disapply");

        /**
         * The numeric code that valueOf compares against; it is what getValue hands out for
         * encoding the option.
         */
        private final short value;
        /**
         * The string form that nameOf compares against; it differs from the constant name, e.g.
         * APPLYAUTO carries "ApplyAuto".
         */
        private final String webApiValue;

        TopBottomCorrection(short value, String webApiValue) {
            this.value = value;
            this.webApiValue = webApiValue;
        }

        public short getValue() {
            return value;
        }

        public String getWebApiValue() {
            return webApiValue;
        }

        /**
         * Matching is exact and case-sensitive, so "apply" returns null; a null argument also
         * returns null, because the stored string is the receiver of equals.
         */
        public static TopBottomCorrection nameOf(String webApiValue) {
            for (TopBottomCorrection option : values()) {
                if (option.getWebApiValue().equals(webApiValue)) {
                    return option;
                }
            }
            return null;
        }

        /**
         * Overloads the implicit valueOf(String) that every enum has: valueOf((short) 2) returns
         * APPLYSAVE and an unknown code such as 7 returns null, while valueOf("APPLYSAVE")
         * resolves the constant name and throws for names it does not know.
         */
        public static TopBottomCorrection valueOf(short value) {
            for (TopBottomCorrection option : values()) {
                if (option.getValue() == value) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * DUAL_FISH pairs 0x00 with "none" and EQUIRECTANGULAR pairs 0x01 with "ondevice", so the
     * strings share nothing with the constant names.
     */
    public enum VideoStitching {
        DUAL_FISH((byte)0x00 , "none"),
        EQUIRECTANGULAR( (byte)0x01, "ondevice");

        private final byte value;
        private final String webApiValue;

        VideoStitching(byte value, String webApiValue) {
            this.value = value;
            this.webApiValue = webApiValue;
        }

        public byte getValue() {
            return value;
        }

        public String getWebApiValue() {
            return webApiValue;
        }

        /**
         * nameOf("ondevice") returns EQUIRECTANGULAR, but nameOf("EQUIRECTANGULAR") returns null
         * because only the string field is compared.
         */
        public static VideoStitching nameOf(String webApiValue) {
            for (VideoStitching option : values()) {
                if (option.getWebApiValue().equals(webApiValue)) {
                    return option;
                }
            }
            return null;
        }

        /**
         * Any byte other than 0x00 or 0x01 yields null, so a decoded code needs a null check
         * before use.
         */
        public static VideoStitching valueOf(byte value) {
            for (VideoStitching option : values()) {
                if (option.getValue() == value) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * Codes start at 0x01, so valueOf((byte) 0) has no preset to return and gives null.
     */
    public enum Preset {
        FACE((byte) 0x01 ,"face"),
        NIGHT_VIEW((byte) 0x02 , "nightView"),
        LENS_BY_LENS_EXPOSURE((byte) 0x03 , "lensbylensExposure"),
        ROOM((byte)0x04, "room");

        private final byte value;
        private final String webApiValue;

        Preset(byte value, String webApiValue) {
            this.value = value;
            this.webApiValue = webApiValue;
        }

        public byte getValue() {
            return value;
        }

        public String getWebApiValue() {
            return webApiValue;
        }

        /**
         * The strings are mixed case, e.g. "nightView" and "lensbylensExposure", and must be
         * passed exactly as written.
         */
        public static Preset nameOf(String webApiValue){
            for (Preset option: values()){
                if(option.getWebApiValue().equals(webApiValue)) {
                    return option;
                }
            }
            return null;
        }

        public static Preset valueOf(byte value) {
            for (Preset option : values()) {
                if (option.getValue() == value) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * NORMAL_MODE is 0x01 with "Normal" and FINE_MODE is 0x02 with "Fine"; no constant uses 0x00.
     */
    public enum Bitrate {
        NORMAL_MODE((byte) 0x01 , "Normal"),
        FINE_MODE((byte) 0x02 , "Fine");

        private final byte value;
        private final String webApiValue;

        Bitrate(byte value, String webApiValue) {
            this.value = value;
            this.webApiValue = webApiValue;
        }

        public byte getValue() {
            return value;
        }

        public String getWebApiValue() {
            return webApiValue;
        }

        /**
         * The strings are capitalised here, so nameOf("normal") returns null while
         * nameOf("Normal") returns NORMAL_MODE.
         */
        public static Bitrate nameOf(String webApiValue){
            for (Bitrate option: values()){
                if(option.getWebApiValue().equals(webApiValue)) {
                    return option;
                }
            }
            return null;
        }

        public static Bitrate valueOf(byte value) {
            for (Bitrate option : values()) {
                if (option.getValue() == value) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * Shares the constant name NORMAL_MODE and code 0x01 with Bitrate, but the two are separate
     * types; valueOf((byte) 1) returns the NORMAL_MODE of whichever enum it is called on.
     */
    public enum Gain {
        NORMAL_MODE((byte) 0x01 , "normal"),
        MEGAVOLUME_MODE((byte) 0x02 , "megavolume"),
        MUTE_MODE((byte) 0x03 , "mute");

        private final byte value;
        private final String webApiValue;

        Gain(byte value, String webApiValue) {
            this.value = value;
            this.webApiValue = webApiValue;
        }

        public byte getValue() {
            return value;
        }

        public String getWebApiValue() {
            return webApiValue;
        }

        /**
         * Strings are lower case here, unlike Bitrate: nameOf("mute") returns MUTE_MODE and
         * nameOf("Mute") returns null.
         */
        public static Gain nameOf(String webApiValue){
            for (Gain option: values()){
                if(option.getWebApiValue().equals(webApiValue)) {
                    return option;
                }
            }
            return null;
        }

        public static Gain valueOf(byte value) {
            for (Gain option : values()) {
                if (option.getValue() == value) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * Describes each capture format by byte code, pixel width and height, codec string and file
     * type; the still entries carry a null codec and the video entries carry "mp4" with an H.264
     * or H.265 codec string.
     */
    public enum FileFormat {
        IMAGE((byte) 0x00, 5376, 2688, null, "jpeg"),
        VIDEO_4K_H264((byte) 0x01, 3840, 1920, "H.264/MPEG-4 AVC", "mp4"),
        VIDEO_4K_H265((byte) 0x02, 3840, 1920, "H.265/HEVC", "mp4"),
        VIDEO_2K_H264((byte) 0x03, 1920, 960, "H.264/MPEG-4 AVC", "mp4"),
        VIDEO_2K_H265((byte) 0x04, 1920, 960, "H.265/HEVC", "mp4"),
        VIDEO_5K_H265((byte) 0x05, 5376, 2688, "H.265/HEVC", "mp4"),
        JPEG((byte) 0x06, 6720, 3360, null, "jpeg"),
        RAW((byte)0x07, 6720, 3360, null, "raw+");

        private final byte value;
        private final int width;
        private final int height;
        /**
         * Null for IMAGE, JPEG and RAW, so any reader of getCodec has to allow null.
         */
        private final String codec;
        /**
         * File type string that nameOf compares; "jpeg", "mp4" or "raw+".
         */
        private final String type;

        FileFormat(byte value, int width, int height, String codec, String type) {
            this.value = value;
            this.width = width;
            this.height = height;
            this.codec = codec;
            this.type = type;
        }

        public byte getValue() {
            return this.value;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        public String getCodec() {
            return this.codec;
        }

        public String getType() {
            return this.type;
        }


        /**
         * Convert byte to enum.
         *
         * @param value    byte value.
         * @return         FileFormat
         */
        public static FileFormat valueOf(byte value) {
            // valueOf((byte) 0x05) returns VIDEO_5K_H265; codes above 0x07 or below 0x00 return
            // null.
            for (FileFormat option : values()) {
                if (option.getValue() == value) {
                    return option;
                }
            }
            return null;
        }

        /**
         * Convert name to enum.
         *
         * @param width    file width
         * @param type     file type
         * @param codec    file codec
         * @return         FileFormat
         */
        public static FileFormat nameOf(int width, String type, String codec) {
            // Only width, type and codec are compared; height is never checked. Several constants
            // share width and type, so with a null codec declaration order decides which one is returned.
            for (FileFormat option : values()) {
                int optWidth = option.getWidth();
                String optCodec = option.getCodec();
                String optType = option.getType();

                // With no codec, width and type alone pick the entry: nameOf(3840, "mp4", null)
                // returns VIDEO_4K_H264 and nameOf(5376, "jpeg", null) returns IMAGE.
                if(codec == null) {
                    // A null type makes equals false for every entry, so the loop ends and null is
                    // returned rather than an exception.
                    if (optWidth == width && optType.equals(type)) {
                        return option;
                    }
                }else {
                    // With a codec given, it must equal the stored one; entries whose codec is
                    // null never match here because codec.equals(null) is false, so nameOf(6720,
                    // "jpeg", "H.265/HEVC") returns null while nameOf(3840, "mp4", "H.265/HEVC")
                    // returns VIDEO_4K_H265.
                    if (optWidth == width && optType.equals(type) && codec.equals(optCodec)) {
                        return option;
                    }
                }
            }
            return null;
        }
    }

    /**
     * The name field here is separate from Enum.name(): BLE_ON.getName() returns "ON" while
     * BLE_ON.name() returns "BLE_ON", and nameOf compares only the former.
     */
    public enum BluetoothPowerStatus {
        BLE_OFF((byte) 0x00, "OFF"),
        BLE_ON((byte) 0x01, "ON");

        private byte value;
        private String name;

        BluetoothPowerStatus(byte value, String name) {
            this.value = value;
            this.name = name;
        }

        public byte getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /**
         * Only 0x00 and 0x01 map to a constant; any other byte returns null.
         */
        public static BluetoothPowerStatus valueOf(byte value) {
            for (BluetoothPowerStatus option : values()) {
                if (option.getValue() == value) {
                    return option;
                }
            }
            return null;
        }

        /**
         * nameOf("ON") returns BLE_ON; "on" or "BLE_ON" return null, as does null.
         */
        public static BluetoothPowerStatus nameOf(String name) {
            for (BluetoothPowerStatus option : values()) {
                if (option.getName().equals(name)) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * Wraps codes 0x00 through 0x0a and has no string form, so the byte lookup is its only
     * conversion.
     */
    public enum ExposureDelay {
        EX_DELAY_0((byte) 0x00),
        EX_DELAY_1((byte)0x01),
        EX_DELAY_2((byte)0x02),
        EX_DELAY_3((byte)0x03),
        EX_DELAY_4((byte)0x04),
        EX_DELAY_5((byte)0x05),
        EX_DELAY_6((byte)0x06),
        EX_DELAY_7((byte)0x07),
        EX_DELAY_8((byte)0x08),
        EX_DELAY_9((byte)0x09),
        EX_DELAY_10((byte)0x0a);

        private byte value;

        ExposureDelay(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * valueOf((byte) 0x0a) returns EX_DELAY_10; 11 or any negative byte returns null.
         */
        public static ExposureDelay valueOf(byte value) {
            for (ExposureDelay option : values()) {
                if (option.getValue() == value) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * Relates a UTC offset string, the same offset in hours as a double, and a zone name string.
     */
    public enum TimeZoneEnum {
        UTCMINUS12_00("-12:00", -12, "Etc/GMT+12"),
        UTCMINUS11_00("-11:00", -11, "Etc/GMT+11"),
        UTCMINUS10_00("-10:00", -10, "Pacific/Honolulu"),
        UTCMINUS09_30("-09:30", -9.5, ""),
        UTCMINUS09_00("-09:00", -9, "America/Anchorage"),
        UTCMINUS08_00("-08:00", -8, "America/Santa_Isabel"),
        UTCMINUS07_00("-07:00", -7, "America/Chihuahua"),
        UTCMINUS06_00("-06:00", -6, "America/Guatemala"),
        UTCMINUS05_00("-05:00", -5, "America/Bogota"),
        UTCMINUS04_30("-04:30", -4.5, "America/Caracas"),
        UTCMINUS04_00("-04:00", -4, "America/Halifax"),
        UTCMINUS03_30("-03:30", -3.5, "America/St_Johns"),
        UTCMINUS03_00("-03:00", -3, "America/Sao_Paulo"),
        UTCMINUS02_00("-02:00", -2, "Etc/GMT+2"),
        UTCMINUS01_00("-01:00", -1, "Atlantic/Cape_Verde"),
        UTCPLUS00_00("+00:00", 0, "Africa/Casablanca"),
        UTCPLUS01_00("+01:00", 1, "Europe/Berlin"),
        UTCPLUS02_00("+02:00", 2, "Europe/Istanbul"),
        UTCPLUS03_00("+03:00", 3, "Asia/Baghdad"),
        UTCPLUS03_30("+03:30", 3.5, "Asia/Tehran"),
        UTCPLUS04_00("+04:00", 4, "Europe/Moscow"),
        UTCPLUS04_30("+04:30", 4.5, "Asia/Kabul"),
        UTCPLUS05_00("+05:00", 5, "Asia/Tashkent"),
        UTCPLUS05_30("+05:30", 5.5, "Asia/Colombo"),
        UTCPLUS05_45("+05:45", 5.75, "Asia/Kathmandu"),
        UTCPLUS06_00("+06:00", 6, "Asia/Almaty"),
        UTCPLUS06_30("+06:30", 6.5, "Asia/Rangoon"),
        UTCPLUS07_00("+07:00", 7, "Asia/Bangkok"),
        UTCPLUS08_00("+08:00", 8, "UTC+8:00"),
        UTCPLUS08_45("+08:45", 8.75, "UTC+8:45"),
        UTCPLUS09_00("+09:00", 9, "Asia/Irkutsk"),
        UTCPLUS09_30("+09:30", 9.5, "Australia/Darwin"),
        UTCPLUS10_00("+10:00", 10, "Australia/Hobart"),
        UTCPLUS10_30("+10:30", 10.5, ""),
        UTCPLUS11_00("+11:00", 11, "Asia/Vladivostok"),
        UTCPLUS11_30("+11:30", 11.5, ""),
        UTCPLUS12_00("+12:00", 12, "Etc/GMT-12"),
        UTCPLUS12_45("+12:45", 12.75, ""),
        UTCPLUS13_00("+13:00", 13, "Pacific/Tongatapu"),
        UTCPLUS14_00("+14:00", 14, "");

        /**
         * Offset text with sign, two-digit hours, colon and minutes, e.g. "-09:30"; tzValueOf
         * matches it exactly, so "+5:30" without the leading zero returns null.
         */
        private String value;
        /**
         * Offset in hours with minutes as a fraction of 60, e.g. "+08:45" is 8 + 45/60 = 8.75 and
         * "-04:30" is -4.5.
         */
        private double id;
        private String name;

        TimeZoneEnum(String value, double id, String name) {
            this.value = value;
            this.id = id;
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public double getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * A method named valueOf(String) would clash with the implicit one that every enum
         * declares for constant names; tzValueOf("+05:30") returns UTCPLUS05_30.
         */
        public static TimeZoneEnum tzValueOf(String tz) {
            for (TimeZoneEnum option : values()) {
                if (option.getValue().equals(tz)) {
                    return option;
                }
            }
            return null;
        }

        /**
         * Compares doubles with ==, so the argument must equal the stored value exactly:
         * idOf(-4.5) returns UTCMINUS04_30, and an unlisted offset such as 2.5 returns null, as no
         * nearest match is attempted.
         */
        public static TimeZoneEnum idOf(double id) {
            for (TimeZoneEnum option : values()) {
                if (option.getId() == id) {
                    return option;
                }
            }
            return null;
        }

        /**
         * Exact, case-sensitive match: nameOf("Asia/Tehran") returns UTCPLUS03_30, and a null
         * argument returns null because the stored string is the receiver of equals.
         */
        public static TimeZoneEnum nameOf(String name) {
            for (TimeZoneEnum option : values()) {
                if (option.getName().equals(name)) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * The strings mix cases and include spaces, e.g. "Noise Reduction" and "DR Comp", and nameOf
     * needs them verbatim.
     */
    public enum Filter {
        OFF((byte) 0x00, "off"),
        NOISE_REDUCTION((byte)0x01, "Noise Reduction"),
        HDR((byte)0x02, "hdr"),
        DR((byte)0x03, "DR Comp"),
        HH_HDR((byte)0x04, "Hh hdr");

        private byte value;
        private String name;

        Filter(byte value, String name) {
            this.value = value;
            this.name = name;
        }

        public byte getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /**
         * valueOf((byte) 0x02) returns HDR; codes above 0x04 return null.
         */
        public static Filter valueOf(byte value) {
            for (Filter option : values()) {
                if (option.getValue() == value) {
                    return option;
                }
            }
            return null;
        }

        public static Filter nameOf(String name) {
            for (Filter option : values()) {
                if (option.getName().equals(name)) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * Covers 2500 to 10000 in steps of 100; each constant's short code equals the number and its
     * string is the same digits, and a short holds these since 10000 is below 32767.
     */
    public enum ColorTemperature {
        TEMPERATURE2500((short) 2500, "2500"),
        TEMPERATURE2600((short) 2600, "2600"),
        TEMPERATURE2700((short) 2700, "2700"),
        TEMPERATURE2800((short) 2800, "2800"),
        TEMPERATURE2900((short) 2900, "2900"),
        TEMPERATURE3000((short) 3000, "3000"),
        TEMPERATURE3100((short) 3100, "3100"),
        TEMPERATURE3200((short) 3200, "3200"),
        TEMPERATURE3300((short) 3300, "3300"),
        TEMPERATURE3400((short) 3400, "3400"),
        TEMPERATURE3500((short) 3500, "3500"),
        TEMPERATURE3600((short) 3600, "3600"),
        TEMPERATURE3700((short) 3700, "3700"),
        TEMPERATURE3800((short) 3800, "3800"),
        TEMPERATURE3900((short) 3900, "3900"),
        TEMPERATURE4000((short) 4000, "4000"),
        TEMPERATURE4100((short) 4100, "4100"),
        TEMPERATURE4200((short) 4200, "4200"),
        TEMPERATURE4300((short) 4300, "4300"),
        TEMPERATURE4400((short) 4400, "4400"),
        TEMPERATURE4500((short) 4500, "4500"),
        TEMPERATURE4600((short) 4600, "4600"),
        TEMPERATURE4700((short) 4700, "4700"),
        TEMPERATURE4800((short) 4800, "4800"),
        TEMPERATURE4900((short) 4900, "4900"),
        TEMPERATURE5000((short) 5000, "5000"),
        TEMPERATURE5100((short) 5100, "5100"),
        TEMPERATURE5200((short) 5200, "5200"),
        TEMPERATURE5300((short) 5300, "5300"),
        TEMPERATURE5400((short) 5400, "5400"),
        TEMPERATURE5500((short) 5500, "5500"),
        TEMPERATURE5600((short) 5600, "5600"),
        TEMPERATURE5700((short) 5700, "5700"),
        TEMPERATURE5800((short) 5800, "5800"),
        TEMPERATURE5900((short) 5900, "5900"),
        TEMPERATURE6000((short) 6000, "6000"),
        TEMPERATURE6100((short) 6100, "6100"),
        TEMPERATURE6200((short) 6200, "6200"),
        TEMPERATURE6300((short) 6300, "6300"),
        TEMPERATURE6400((short) 6400, "6400"),
        TEMPERATURE6500((short) 6500, "6500"),
        TEMPERATURE6600((short) 6600, "6600"),
        TEMPERATURE6700((short) 6700, "6700"),
        TEMPERATURE6800((short) 6800, "6800"),
        TEMPERATURE6900((short) 6900, "6900"),
        TEMPERATURE7000((short) 7000, "7000"),
        TEMPERATURE7100((short) 7100, "7100"),
        TEMPERATURE7200((short) 7200, "7200"),
        TEMPERATURE7300((short) 7300, "7300"),
        TEMPERATURE7400((short) 7400, "7400"),
        TEMPERATURE7500((short) 7500, "7500"),
        TEMPERATURE7600((short) 7600, "7600"),
        TEMPERATURE7700((short) 7700, "7700"),
        TEMPERATURE7800((short) 7800, "7800"),
        TEMPERATURE7900((short) 7900, "7900"),
        TEMPERATURE8000((short) 8000, "8000"),
        TEMPERATURE8100((short) 8100, "8100"),
        TEMPERATURE8200((short) 8200, "8200"),
        TEMPERATURE8300((short) 8300, "8300"),
        TEMPERATURE8400((short) 8400, "8400"),
        TEMPERATURE8500((short) 8500, "8500"),
        TEMPERATURE8600((short) 8600, "8600"),
        TEMPERATURE8700((short) 8700, "8700"),
        TEMPERATURE8800((short) 8800, "8800"),
        TEMPERATURE8900((short) 8900, "8900"),
        TEMPERATURE9000((short) 9000, "9000"),
        TEMPERATURE9100((short) 9100, "9100"),
        TEMPERATURE9200((short) 9200, "9200"),
        TEMPERATURE9300((short) 9300, "9300"),
        TEMPERATURE9400((short) 9400, "9400"),
        TEMPERATURE9500((short) 9500, "9500"),
        TEMPERATURE9600((short) 9600, "9600"),
        TEMPERATURE9700((short) 9700, "9700"),
        TEMPERATURE9800((short) 9800, "9800"),
        TEMPERATURE9900((short) 9900, "9900"),
        TEMPERATURE10000((short) 10000, "10000");

        private short value;
        private String name;

        ColorTemperature(short value, String name) {
            this.value = value;
            this.name = name;
        }

        public short getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /**
         * Only listed steps match: valueOf((short) 5500) returns TEMPERATURE5500, while 5550
         * returns null, so a temperature off the 100 grid finds no constant.
         */
        public static ColorTemperature valueOf(short value) {
            for (ColorTemperature option : values()) {
                if (option.getValue() == value) {
                    return option;
                }
            }
            return null;
        }

        /**
         * nameOf("6500") returns TEMPERATURE6500; the digits must match exactly, so "6500K" or "
         * 6500" return null.
         */
        public static ColorTemperature nameOf(String name) {
            for (ColorTemperature option : values()) {
                if (option.getName().equals(name)) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * Steps from -2.0 to +2.0 EV, with the byte code counting steps from zero: -6 is -2.0, 0 is 0
     * and +6 is +2.0; id holds the EV as a one-decimal double and name its text.
     */
    public enum ExposureCompensation {
        /**
         * (byte) -0x06 is -6; negative codes sit directly in the signed byte, so no offset is
         * added when encoding.
         */
        EV_20((byte) -0x06, -2.0, "-2.0"),
        EV_17((byte) -0x05, -1.7, "-1.7"),
        EV_13((byte) -0x04, -1.3, "-1.3"),
        EV_10((byte) -0x03, -1.0, "-1.0"),
        EV_07((byte) -0x02, -0.7, "-0.7"),
        EV_03((byte) -0x01, -0.3, "-0.3"),
        EV0((byte) 0x00, 0, "0"),
        EV03((byte) 0x01, 0.3, "0.3"),
        EV07((byte) 0x02, 0.7, "0.7"),
        EV10((byte) 0x03, 1.0, "1.0"),
        EV13((byte) 0x04, 1.3, "1.3"),
        EV17((byte) 0x05, 1.7, "1.7"),
        EV20((byte) 0x06, 2.0, "2.0");

        private byte value;
        private double id;
        private String name;

        ExposureCompensation(byte value, double id, String name) {
            this.value = value;
            this.id = id;
            this.name = name;
        }

        public byte getValue() {
            return value;
        }

        public double getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * valueOf((byte) -3) returns EV_10, which is -1.0; codes outside -6 to 6 return null.
         */
        public static ExposureCompensation valueOf(byte value) {
            for (ExposureCompensation option : values()) {
                if (option.getValue() == value) {
                    return option;
                }
            }
            return null;
        }

        /**
         * Exact double equality: idOf(0.7) returns EV07 because the literal matches the stored
         * one, but a computed 2.0 / 3 is a different double and returns null.
         */
        public static ExposureCompensation idOf(double id) {
            for (ExposureCompensation option : values()) {
                if (option.getId() == id) {
                    return option;
                }
            }
            return null;
        }

        /**
         * Zero is written "0" and the others with one decimal, so nameOf("0") returns EV0 and
         * nameOf("0.0") returns null; positive names have no plus sign, so "+0.3" returns null.
         */
        public static ExposureCompensation nameOf(String name) {
            for (ExposureCompensation option : values()) {
                if (option.getName().equals(name)) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * Each mode carries two bytes: value, used by valueOf and getValue, and a separate code
     * returned by getMakerValue; they can differ, e.g. DAYLIGHT has 0x1 and 0x2, SHADE 0x2 and
     * 0x0c.
     */
    public enum WhiteBalance {
        AUTO((byte) 0x0, "auto", (byte) 0x0),
        DAYLIGHT((byte) 0x1, "daylight", (byte) 0x2),
        SHADE((byte) 0x2, "shade", (byte) 0x0c),
        CLOUDINESS((byte) 0x3, "cloudy-daylight", (byte) 0x03),
        INCANDESCENT_LAMP1((byte) 0x4, "incandescent", (byte) 0x04),
        INCANDESCENT_LAMP2((byte) 0x5, "_warmWhiteFluorescent", (byte) 0x05),
        FLUORESCENT_LAMP1((byte) 0x6, "_dayLightFluorescent", (byte) 0x06),
        FLUORESCENT_LAMP2((byte) 0x7, "_dayWhiteFluorescent", (byte) 0x07),
        FLUORESCENT_LAMP3((byte) 0x8, "fluorescent", (byte) 0x08),
        FLUORESCENT_LAMP4((byte) 0x9, "_bulbFluorescent", (byte) 0x09),
        COLOR_TEMPERATURE((byte) 0xA, "_colorTemperature", (byte) 0x0b),
        UNDER_WATER((byte) 0xB, "_underwater", (byte) 0x0d);

        private byte value;
        private String name;
        /**
         * No lookup scans this field, so turning such a code back into a constant takes a loop
         * over values() comparing getMakerValue.
         */
        private final byte mWhiteBalanceMaker;

        WhiteBalance(byte value, String name,byte whiteBalaceMaker) {
            this.value = value;
            this.name = name;
            this.mWhiteBalanceMaker = whiteBalaceMaker;
        }

        public byte getValue() {
            return value;
        }

        public byte getMakerValue() {
            return this.mWhiteBalanceMaker;
        }

        public String getName() {
            return name;
        }

        /**
         * valueOf((byte) 0xB) returns UNDER_WATER; codes above 0xB return null.
         */
        public static WhiteBalance valueOf(byte value) {
            for (WhiteBalance option : values()) {
                if (option.getValue() == value) {
                    return option;
                }
            }
            return null;
        }

        /**
         * Strings that begin with an underscore, such as "_underwater", are matched with the
         * underscore included.
         */
        public static WhiteBalance nameOf(String name) {
            for (WhiteBalance option : values()) {
                if (option.getName().equals(name)) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * Speeds run from fastest to slowest with codes rising from 0x01 to 0x3D, while 0x00 with id 0
     * is "auto"; id is the exposure time in seconds and name writes a fraction with an underscore,
     * so "1_250" is 1/250 s and "13_10" is 1.3 s.
     */
    public enum ShutterSpeed {
        SPEEDAUTO((byte) 0x00, 0, "auto"),
        SPEED1_25000((byte) 0x01, 1.0 / 25000.0, "1_25000"),
        SPEED1_20000((byte) 0x02, 1.0 / 20000.0, "1_20000"),
        SPEED1_16000((byte) 0x03, 1.0 / 16000.0, "1_16000"),
        SPEED1_12500((byte) 0x04, 1.0 / 12500.0, "1_12500"),
        SPEED1_10000((byte) 0x05, 1.0 / 10000.0, "1_10000"),
        SPEED1_8000((byte) 0x06, 1.0 / 8000.0, "1_8000"),
        SPEED1_6400((byte) 0x07, 1.0 / 6400.0, "1_6400"),
        SPEED1_5000((byte) 0x08, 1.0 / 5000.0, "1_5000"),
        SPEED1_4000((byte) 0x09, 1.0 / 4000.0, "1_4000"),
        SPEED1_3200((byte) 0x0a, 1.0 / 3200.0, "1_3200"),
        SPEED1_2500((byte) 0x0b, 1.0 / 2500.0, "1_2500"),
        SPEED1_2000((byte) 0x0c, 1.0 / 2000.0, "1_2000"),
        SPEED1_1600((byte) 0x0d, 1.0 / 1600.0, "1_1600"),
        SPEED1_1250((byte) 0x0e, 1.0 / 1250.0, "1_1250"),
        SPEED1_1000((byte) 0x0f, 1.0 / 1000.0, "1_1000"),
        SPEED1_800((byte) 0x10, 1.0 / 800, "1_800"),
        SPEED1_640((byte) 0x11, 1.0 / 640, "1_640"),
        SPEED1_500((byte) 0x12, 1.0 / 500, "1_500"),
        SPEED1_400((byte) 0x13, 1.0 / 400, "1_400"),
        SPEED1_320((byte) 0x14, 1.0 / 320, "1_320"),
        SPEED1_250((byte) 0x15, 1.0 / 250, "1_250"),
        SPEED1_200((byte) 0x16, 1.0 / 200, "1_200"),
        SPEED1_160((byte) 0x17, 1.0 / 160, "1_160"),
        SPEED1_125((byte) 0x18, 1.0 / 125, "1_125"),
        SPEED1_100((byte) 0x19, 1.0 / 100, "1_100"),
        SPEED1_80((byte) 0x1a, 1.0 / 80, "1_80"),
        SPEED1_60((byte) 0x1b, 0.01666666, "1_60"),
        SPEED1_50((byte) 0x1c, 1.0 / 50, "1_50"),
        SPEED1_40((byte) 0x1d, 1.0 / 40, "1_40"),
        SPEED1_30((byte) 0x1e, 0.03333333, "1_30"),
        SPEED1_25((byte) 0x1f, 1.0 / 25, "1_25"),
        SPEED1_20((byte) 0x20, 1.0 / 20, "1_20"),
        SPEED1_15((byte) 0x21, 0.06666666, "1_15"),
        SPEED1_13((byte) 0x22, 0.07692307, "1_13"),
        SPEED1_10((byte) 0x23, 1.0 / 10, "1_10"),
        SPEED1_8((byte) 0x24, 1.0 / 8, "1_8"),
        SPEED1_6((byte) 0x25, 0.16666666, "1_6"),
        SPEED1_5((byte) 0x26, 1.0 / 5, "1_5"),
        SPEED1_4((byte) 0x27, 1.0 / 4, "1_4"),
        SPEED1_3((byte) 0x28, 0.33333333, "1_3"),
        SPEED2_5((byte) 0x29, 2.0 / 5, "2_5"),
        SPEED1_2((byte) 0x2a, 1.0 / 2, "1_2"),
        SPEED5_8((byte) 0x2b, 5.0 / 8, "5_8"),
        SPEED10_13((byte) 0x2c, 0.76923076, "10_13"),
        SPEED1((byte) 0x2d, 1, "1"),
        SPEED13_10((byte) 0x2e, 13.0 / 10, "13_10"),
        SPEED8_5((byte) 0x2f, 8.0 / 5, "8_5"),
        SPEED2((byte) 0x30, 2, "2"),
        SPEED5_2((byte) 0x31, 5.0 / 2, "5_2"),
        SPEED16_5((byte) 0x32, 16.0 / 5, "16_5"),
        SPEED4((byte) 0x33, 4, "4"),
        SPEED5((byte) 0x34, 5, "5"),
        SPEED6((byte) 0x35, 6, "6"),
        SPEED8((byte) 0x36, 8, "8"),
        SPEED10((byte) 0x37, 10, "10"),
        SPEED13((byte) 0x38, 13, "13"),
        SPEED15((byte) 0x39, 15, "15"),
        SPEED20((byte) 0x3a, 20, "20"),
        SPEED25((byte) 0x3b, 25, "25"),
        SPEED30((byte) 0x3c, 30, "30"),
        SPEED60((byte) 0x3D, 60, "60");

        private byte value;
        /**
         * Most ids are computed as 1.0 / n, but some are written as truncated decimals such as
         * 0.01666666 for 1/60; idOf finds those only when given that exact literal, since 1.0 / 60
         * is a different double.
         */
        private double id;
        private String name;

        ShutterSpeed(byte value, double id, String name) {
            this.value = value;
            this.id = id;
            this.name = name;
        }

        public byte getValue() {
            return value;
        }

        public double getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * valueOf((byte) 0x2d) returns SPEED1, one second; codes above 0x3D return null.
         */
        public static ShutterSpeed valueOf(byte value) {
            for (ShutterSpeed option : values()) {
                if (option.getValue() == value) {
                    return option;
                }
            }
            return null;
        }

        /**
         * Exact == on doubles: idOf(1.0 / 250) returns SPEED1_250 because it repeats the
         * constant's own expression, and idOf(0) returns SPEEDAUTO.
         */
        public static ShutterSpeed idOf(double id) {
            for (ShutterSpeed option : values()) {
                if (option.getId() == id) {
                    return option;
                }
            }
            return null;
        }

        /**
         * nameOf("1_8") returns SPEED1_8; a slash form such as "1/8" returns null.
         */
        public static ShutterSpeed nameOf(String name) {
            for (ShutterSpeed option : values()) {
                if (option.getName().equals(name)) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * Value and id hold the same number in each constant, so valueOf and idOf resolve a given
     * number to the same constant; ISOAUTO uses 0 for both and "AUTO" as its string.
     */
    public enum Iso {
        ISOAUTO((short) 0x0, 0, "AUTO"),
        ISO64((short) 64, 64, "100"),
        ISO80((short) 80, 80, "100"),
        ISO100((short) 100, 100, "100"),
        ISO125((short) 125, 125, "125"),
        ISO160((short) 160, 160, "160"),
        ISO200((short) 200, 200, "200"),
        ISO250((short) 250, 250, "250"),
        ISO320((short) 320, 320, "320"),
        ISO400((short) 400, 400, "400"),
        ISO500((short) 500, 500, "500"),
        ISO640((short) 640, 640, "640"),
        ISO800((short) 800, 800, "800"),
        ISO1000((short) 1000, 1000, "1000"),
        ISO1250((short) 1250, 1250, "1250"),
        ISO1600((short) 1600, 1600, "1600"),
        ISO2000((short) 2000, 2000, "2000"),
        ISO2500((short) 2500, 2500, "2500"),
        ISO3200((short) 3200, 3200, "3200"),
        ISO4000((short) 4000, 4000, "4000"),
        ISO5000((short) 5000, 5000, "5000"),
        ISO6400((short) 6400, 6400, "6400");

        private short value;
        private int id;
        private String name;

        Iso(short value, int id, String name) {
            this.value = value;
            this.id = id;
            this.name = name;
        }

        public short getValue() {
            return value;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * valueOf((short) 1600) returns ISO1600; numbers between steps, such as 1500, return null.
         */
        public static Iso valueOf(short value) {
            for (Iso option : values()) {
                if (option.getValue() == value) {
                    return option;
                }
            }
            return null;
        }

        public static Iso idOf(int id) {
            for (Iso option : values()) {
                if (option.getId() == id) {
                    return option;
                }
            }
            return null;
        }

        /**
         * Names repeat: ISO64, ISO80 and ISO100 all carry "100", and the scan returns the first
         * declared match, so nameOf("100") yields ISO64.
         */
        public static Iso nameOf(String name) {
            for (Iso option : values()) {
                if (option.getName().equals(name)) {
                    return option;
                }
            }
            return null;
        }

    }

    /**
     * Code 0x0 with id 0 stands for auto; the other three pair codes 0x1 to 0x3 with f-numbers
     * 2.1, 3.5 and 5.6.
     */
    public enum Aperture {
        AUTO((byte) 0x0, 0, "Auto"),
        F2_1((byte) 0x1, 2.1, "F2.1"),
        F3_5((byte) 0x2, 3.5, "F3.5"),
        F5_6((byte) 0x3, 5.6, "F5.6");

        private byte value;
        private double id;
        private String name;

        Aperture(byte value, double id, String name) {
            this.value = value;
            this.id = id;
            this.name = name;
        }

        public byte getValue() {
            return value;
        }

        public double getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public static Aperture valueOf(byte value) {
            for (Aperture option : values()) {
                if (option.getValue() == value) {
                    return option;
                }
            }
            return null;
        }

        /**
         * idOf(5.6) returns F5_6 and idOf(0) returns AUTO; the comparison is exact double
         * equality, so 5.60001 returns null.
         */
        public static Aperture idOf(double id) {
            for (Aperture option : values()) {
                if (option.getId() == id) {
                    return option;
                }
            }
            return null;
        }

        /**
         * Names include the leading "F", e.g. "F3.5"; "3.5" alone returns null.
         */
        public static Aperture nameOf(String name) {
            for (Aperture option : values()) {
                if (option.getName().equals(name)) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * Codes are 0x01 to 0x04 and then 0x09 for ISO priority; 0x00 and 0x05 to 0x08 have no
     * constant, and valueOf returns null for them.
     */
    public enum ExposureProgram {
        MANUAL((byte) 0x01, "Manual"),
        NORMAL_PROGRAM((byte) 0x02, "Normal program"),
        APERTURE_PRIORITY((byte) 0x03, "Aperture priority"),
        SHUTTER_PRIORITY((byte) 0x04, "Shutter priority"),
        ISO_PRIORITY((byte) 0x09, "ISO priority");

        private byte value;
        private String name;

        ExposureProgram(byte value, String name) {
            this.value = value;
            this.name = name;
        }

        public byte getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public static ExposureProgram valueOf(byte value) {
            for (ExposureProgram option : values()) {
                if (option.getValue() == value) {
                    return option;
                }
            }
            return null;
        }

        /**
         * Convert name to enum.
         *
         * @param name    ExpoProgram
         * @return        ExposureProgram
         */
        public static ExposureProgram nameOf(String name) {
            // Names contain spaces and a capitalised first word, e.g. "Aperture priority", and are
            // matched exactly.
            for (ExposureProgram option : values()) {
                if (option.getName().equals(name)) {
                    return option;
                }
            }
            return null;
        }

    }

    /**
     * Codes run from 0x00 to 0x04 in declaration order; the strings are lower-case words except
     * "timeShift".
     */
    public enum ShootingMethod {
        NORMAL((byte) 0x00, "normal"),
        INTERVAL((byte) 0x01, "interval"),
        BRACKET((byte) 0x02, "bracket"),
        COMPOSITE((byte) 0x03, "composite"),
        TIME_SHIFT((byte) 0x04, "timeShift");

        private byte value;
        private String name;

        ShootingMethod(byte value, String name) {
            this.value = value;
            this.name = name;
        }

        public byte getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /**
         * valueOf((byte) 0x03) returns COMPOSITE; 0x05 and above return null.
         */
        public static ShootingMethod valueOf(byte value) {
            for (ShootingMethod option : values()) {
                if (option.getValue() == value) {
                    return option;
                }
            }
            return null;
        }

        public static ShootingMethod nameOf(String name) {
            for (ShootingMethod option : values()) {
                if (option.getName().equals(name)) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * NORMAL shares code 0x00 and string "normal" with ShootingMethod.NORMAL, yet each enum's
     * lookups return only its own constants.
     */
    public enum Function {
        NORMAL((byte) 0x0, "normal"),
        SELF_TIMER((byte) 0x1, "selfTimer"),
        MY_SETTING((byte) 0x02, "mySetting");

        private byte value;
        private String name;

        Function(byte value, String name) {
            this.value = value;
            this.name = name;
        }

        public byte getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public static Function valueOf(byte value) {
            for (Function option : values()) {
                if (option.getValue() == value) {
                    return option;
                }
            }
            return null;
        }

        /**
         * nameOf("selfTimer") returns SELF_TIMER; "selftimer" returns null because the match is
         * case-sensitive.
         */
        public static Function nameOf(String name) {
            for (Function option : values()) {
                if (option.getName().equals(name)) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * The strings for LIVE_STREAMING and PRESET begin with an underscore while the first three are
     * plain words, so nameOf needs the underscore for those two.
     */
    public enum CaptureMode {
        IMAGE((byte) 0x0, "image"),
        INTERVAL((byte) 0x1, "interval"),
        VIDEO((byte) 0x02, "video"),
        LIVE_STREAMING((byte) 0x03, "_liveStreaming"),
        PRESET((byte) 0x04, "_preset");

        private byte value;
        private String name;

        CaptureMode(byte value, String name) {
            this.value = value;
            this.name = name;
        }

        public byte getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /**
         * valueOf((byte) 0x1) returns INTERVAL here, just as ShootingMethod.valueOf does for its
         * own INTERVAL, so the enum being called decides the meaning of the code.
         */
        public static CaptureMode valueOf(byte value) {
            for (CaptureMode option : values()) {
                if (option.getValue() == value) {
                    return option;
                }
            }
            return null;
        }

        /**
         * Null or unknown input, e.g. "liveStreaming" without the underscore, returns null.
         */
        public static CaptureMode nameOf(String name) {
            for (CaptureMode option : values()) {
                if (option.getName().equals(name)) {
                    return option;
                }
            }
            return null;
        }
    }
}
