/*
 * Exception for camera command failures that carries a numeric status and an optional list of
 * error strings. The two-argument constructor turns a string error code into a status number
 * through convertCode, the message-only constructor sets the undefined-error status, and the
 * three-argument constructor stores the status and errors as given. The public ERROR_ strings and
 * SHOOTING_ERROR_LIST are separate string constants that the class exposes but does not read
 * itself.
 */
package cn.galvitro.lib;

/**
 * Theta exception
 */
public class ThetaException extends Exception {

    private static final long serialVersionUID = 1;

    /**
     * Private error code strings that convertCode compares an incoming code against, using exact,
     * case-sensitive equals.
     */
    private static final String ERRORCODE_UNKNOWN_COMMAND = "unknownCommand";
    private static final String ERRORCODE_DISABLED_COMMAND = "disabledCommand";
    private static final String ERRORCODE_CAMERA_IN_EXCLUSIVE_USE = "cameraInExclusiveUse";
    private static final String ERRORCODE_MISSING_PARAMETER = "missingParameter";
    private static final String ERRORCODE_INVALID_PARAMETER_NAME = "invalidParameterName";
    private static final String ERRORCODE_INVALID_PARAMETER_VALUE = "invalidParameterValue";
    private static final String ERRORCODE_SERVICE_UNAVAILABLE = "serviceUnavailable";
    private static final String ERRORCODE_NO_FREE_SPACE = "noFreeSpace";
    private static final String ERRORCODE_NO_FILE_NAME = "noFileName";
    private static final String ERRORCODE_UPLOAD_FILE_INVALID = "uploadFileInvalid";
    private static final String ERRORCODE_INVALID_SESSION_ID = "invalidSessionId";
    private static final String ERRORCODE_UNEXPECTED = "unexpected";
    private static final String ERRORCODE_INVALID_FILE_FORMAT = "invalidFileFormat";
    private static final String ERRORCODE_CORRUPTED_FILE = "corruptedFile";

    /**
     * Public status numbers that getStatus returns; most are produced by convertCode from an error
     * code string, so callers should compare getStatus against these constants.
     */
    public static final int STATUS_UNKNOWN_COMMAND = 1001;
    public static final int STATUS_DISABLED_COMMAND = 1002;
    public static final int STATUS_CAMERA_IN_EXCLUSIVE_USE = 1003;
    public static final int STATUS_MISSING_PARAMETER = 1004;
    public static final int STATUS_INVALID_PARAMETER_NAME = 1005;
    public static final int STATUS_INVALID_PARAMETER_VALUE = 1006;
    /**
     * Holds the same number, 1006, as STATUS_INVALID_PARAMETER_VALUE; convertCode maps both the
     * invalidParameterValue and unexpected codes to this value.
     */
    public static final int STATUS_UNEXPECTED = 1006;
    public static final int STATUS_SERVICE_UNAVAILABLE = 1007;
    public static final int STATUS_NO_FREE_SPACE = 1008;
    public static final int STATUS_NO_FILE_NAME = 1009;
    public static final int STATUS_UPLOAD_FILE_INVALID = 1010;
    public static final int STATUS_INVALID_CONTENT_TYPE = 1011;
    public static final int STATUS_INVALID_SESSION_ID = 1012;
    public static final int STATUS_UNDEFINED_ERROR = 1013;
    public static final int STATUS_INVALID_FILE_FORMAT = 1014;
    public static final int STATUS_CORRUPTED_FILE = 1015;

    /**
     * Each constructor sets this once and nothing changes it afterwards.
     */
    private int status;
    /**
     * Only the three-argument constructor assigns this, so it stays null for the other two.
     */
    private String[] errors;

    /**
     *
     * @param message Error message
     */
    public ThetaException(String message) {
        super(message);
        // With no error code to convert, the status defaults to STATUS_UNDEFINED_ERROR, 1013, and
        // errors stays null.
        status = ThetaException.STATUS_UNDEFINED_ERROR;
    }

    /**
     *
     * @param errorCode Error code
     * @param message Error message
     */
    public ThetaException(String errorCode, String message) {
        super(message);
        // errorCode must not be null, because convertCode calls equals on it and would throw
        // NullPointerException.
        status = ThetaException.convertCode(errorCode);
    }

    /**
     *
     * @param status Status code
     * @param message Error message
     * @param errors Error list
     */
    public ThetaException(int status, String message, String[] errors) {
        super(message);
        this.status = status;
        this.errors = errors;
    }

    /**
     * Get the status code
     * @return Status code
     */
    public int getStatus() {
        return status;
    }

    /**
     * Gets the error list
     * @return Error list
     */
    public String[] getErrors() {
        // Returns the stored array itself, so any change a caller makes to it is seen by later
        // callers; null unless the three-argument constructor was used.
        return errors;
    }

    /**
     *
     * @param code Error code
     * @return Status code
     */
    private static int convertCode(String code) {
        int result = STATUS_INVALID_PARAMETER_VALUE;
        // Exact-match chain: for example "noFreeSpace" yields 1008, while an unrecognised code
        // such as "NoFreeSpace" falls to the final else and yields 1013.
        if (code.equals(ERRORCODE_UNKNOWN_COMMAND)) {
            result = STATUS_UNKNOWN_COMMAND;
        } else if (code.equals(ERRORCODE_DISABLED_COMMAND)) {
            result = STATUS_DISABLED_COMMAND;
        } else if (code.equals(ERRORCODE_CAMERA_IN_EXCLUSIVE_USE)) {
            result = STATUS_CAMERA_IN_EXCLUSIVE_USE;
        } else if (code.equals(ERRORCODE_MISSING_PARAMETER)) {
            result = STATUS_MISSING_PARAMETER;
        } else if (code.equals(ERRORCODE_INVALID_PARAMETER_NAME)) {
            result = STATUS_INVALID_PARAMETER_NAME;
        } else if (code.equals(ERRORCODE_INVALID_PARAMETER_VALUE) || code.equals(ERRORCODE_UNEXPECTED)) {
            result = STATUS_UNEXPECTED;
        } else if (code.equals(ERRORCODE_SERVICE_UNAVAILABLE)) {
            result = STATUS_SERVICE_UNAVAILABLE;
        } else if (code.equals(ERRORCODE_NO_FREE_SPACE)) {
            result = STATUS_NO_FREE_SPACE;
        } else if (code.equals(ERRORCODE_NO_FILE_NAME)) {
            result = STATUS_NO_FILE_NAME;
        } else if (code.equals(ERRORCODE_UPLOAD_FILE_INVALID)) {
            result = STATUS_UPLOAD_FILE_INVALID;
        } else if (code.equals(ERRORCODE_INVALID_SESSION_ID)) {
            result = STATUS_INVALID_SESSION_ID;
        } else if (code.equals(ERRORCODE_INVALID_FILE_FORMAT)) {
            result = STATUS_INVALID_FILE_FORMAT;
        } else if (code.equals(ERRORCODE_CORRUPTED_FILE)) {
            result = STATUS_CORRUPTED_FILE;
        } else {
            result = STATUS_UNDEFINED_ERROR;
        }
        return result;
    }

    /**
     * Public string error names, separate from the ERRORCODE_ strings and not used by convertCode.
     */
    public static final String ERROR_NO_BATTERY_FOR_FW_UPDATE = "NO_BATTERY_FOR_FW_UPDATE";
    public static final String ERROR_BATTERY_CHARGE_FAIL = "BATTERY_CHARGE_FAIL";
    public static final String ERROR_HIGH_TEMPERATURE = "HIGH_TEMPERATURE";
    public static final String ERROR_COMPASS_CALIBRATION = "COMPASS_CALIBRATION";
    public static final String ERROR_WRITING_DATA = "WRITING_DATA";
    public static final String ERROR_NO_FW_FILE = "NO_FW_FILE";
    public static final String ERROR_INCORRECT_FW_FILE = "INCORRECT_FW_FILE";
    public static final String ERROR_NO_DATE_SETTING = "NO_DATE_SETTING";
    public static final String ERROR_NO_MEMORY = "NO_MEMORY";
    public static final String ERROR_FILE_NUMBER_OVER = "FILE_NUMBER_OVER";
    public static final String ERROR_CAPTURE_HW_FAILED = "CAPTURE_HW_FAILED";
    public static final String ERROR_CANT_USE_THIS_CARD = "CANT_USE_THIS_CARD";
    public static final String ERROR_FORMAT_INTERNAL_MEM = "FORMAT_INTERNAL_MEM";
    public static final String ERROR_FORMAT_CARD = "FORMAT_CARD";
    public static final String ERROR_INTERNAL_MEM_ACCESS_FAIL = "INTERNAL_MEM_ACCESS_FAIL";
    public static final String ERROR_CARD_ACCESS_FAIL = "CARD_ACCESS_FAIL";
    public static final String ERROR_UNEXPECTED = "UNEXPECTED_ERROR";
    /**
     * Nine of the seventeen ERROR_ strings above; the firmware, battery, temperature, compass,
     * writing-data and date-setting names are not in this list.
     */
    public static final String[] SHOOTING_ERROR_LIST = { ERROR_NO_MEMORY,
            ERROR_FILE_NUMBER_OVER, ERROR_CAPTURE_HW_FAILED,
            ERROR_CANT_USE_THIS_CARD, ERROR_FORMAT_INTERNAL_MEM,
            ERROR_FORMAT_CARD, ERROR_INTERNAL_MEM_ACCESS_FAIL,
            ERROR_CARD_ACCESS_FAIL, ERROR_UNEXPECTED, };

}
