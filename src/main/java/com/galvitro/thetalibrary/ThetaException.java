/*
 * Carries a numeric status for a failed camera operation, plus optional extra data: either an
 * array of error names or an arbitrary argument. A constructor may take the status directly,
 * translate an error-code string through convertCode, or default to STATUS_UNDEFINED_ERROR. The
 * characteristic constructor takes its status from the command error and fills the error array
 * from the camera errors. The public string constants name camera errors, and SHOOTING_ERROR_LIST
 * picks nine of them.
 */
package com.galvitro.thetalibrary;

import com.galvitro.thetalibrary.ble.entity.Characteristic;
import com.galvitro.thetalibrary.ble.entity.ErrorTable;

import java.util.List;

public class ThetaException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The specified command code is invalid/removed/renamed.
     */
    public static final int STATUS_UNKNOWN_COMMAND = 1001;

    /**
     * The specified command code is currently not available.
     */
    public static final int STATUS_DISABLED_COMMAND = 1002;

    /**
     * The camera is controlled by another control system and the current command
     * is not accepted.
     */
    public static final int STATUS_CAMERA_IN_EXCLUSIVE_USE = 1003;

    /**
     * Missing parameter (required argument is not specified).
     */
    public static final int STATUS_MISSING_PARAMETER = 1004;

    /**
     * Invalid parameter name (lexical error therefor parameter is unknown/removed
     * for/renamed).
     */
    public static final int STATUS_INVALID_PARAMETER_NAME = 1005;

    /**
     * Invalid parameter value (lexical error therefore parameter has invalid value
     * format or is out of range, or parameter may not be used for this command).
     */
    public static final int STATUS_INVALID_PARAMETER_VALUE = 1006;

    /**
     * The HTTP server is not available.
     */
    public static final int STATUS_SERVICE_UNAVAILABLE = 1007;

    /**
     * There is no free space left on the storage of the camera
     */
    public static final int STATUS_NO_FREE_SPACE = 1008;

    /**
     * The file for which the command (delete/getInfo/getImage/getThumb//commands)
     * is to be executed does not exist
     */
    public static final int STATUS_NO_FILE_NAME = 1009;

    /**
     * The full image file is invalid
     */
    public static final int STATUS_UPLOAD_FILE_INVALID = 1010;

    /**
     * Invalid content-type argument is specified for uploadFile command.
     */
    public static final int STATUS_INVALID_CONTENT_TYPE = 1011;

    /**
     * sessionId is invalid or may not be used in the command at this moment.
     */
    public static final int STATUS_INVALID_SESSION_ID = 1012;

    /**
     * This is the fallback status. The message-only constructor uses it, and convertCode returns
     * it for any string it does not recognize.
     */
    public static final int STATUS_UNDEFINED_ERROR = 1013;
    /**
     * STATUS_DEVICE_BUSY, STATUS_POWER_OFF_SEQUENCE_RUNNING, STATUS_CANCELED_CONVERTING and
     * STATUS_AUTHENTICATION_ERROR have no string code in convertCode. Only the constructors taking
     * an int status can produce them.
     */
    public static final int STATUS_DEVICE_BUSY = 1018;

    /**
     * Has the same value, 1006, as STATUS_INVALID_PARAMETER_VALUE, so comparing a status cannot
     * tell the two apart.
     */
    public static final int STATUS_UNEXPECTED = 1006;
    public static final int STATUS_AUTHENTICATION_ERROR = 1020;
    public static final int STATUS_CANCELED_CONVERTING = 1019;
    /**
     * 1014 to 1016 are the only codes above 1012 that convertCode can return. They come from
     * invalidFileFormat, corruptedFile and canceledShooting.
     */
    public static final int STATUS_INVALID_FILE_FORMAT = 1014;
    public static final int STATUS_CORRUPTED_FILE = 1015;
    public static final int STATUS_CANCELED_SHOOTING = 1016;
    public static final int STATUS_POWER_OFF_SEQUENCE_RUNNING = 1017;

    /**
     * Lies well outside the 1001 to 1020 block, so it never equals a status that convertCode
     * returns.
     */
    public static final int STATUS_BLE_CAMERA_ERROR = 9999;

    /**
     * convertCode matches these exactly and case-sensitively. Each maps to the status of the same
     * name, except unexpected.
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
    private static final String ERRORCODE_INVALID_FILE_FORMAT ="invalidFileFormat";
    private static final String ERRORCODE_CORRUPTED_FILE ="corruptedFile";
    private static final String ERRORCODE_CANCELED_SHOOTING = "canceledShooting";


    /**
     * SHOOTING_ERROR_LIST contains every name from here to ERROR_UNEXPECTED except
     * CARD_DETECT_FAIL, in declaration order.
     */
    public static final String ERROR_NO_MEMORY = "NO_MEMORY";
    public static final String ERROR_FILE_NUMBER_OVER = "FILE_NUMBER_OVER";
    public static final String ERROR_CARD_DETECT_FAIL = "CARD_DETECT_FAIL";
    public static final String ERROR_CAPTURE_HW_FAILED = "CAPTURE_HW_FAILED";
    public static final String ERROR_CANT_USE_THIS_CARD = "CANT_USE_THIS_CARD";
    public static final String ERROR_FORMAT_INTERNAL_MEM = "FORMAT_INTERNAL_MEM";
    public static final String ERROR_FORMAT_CARD = "FORMAT_CARD";
    public static final String ERROR_INTERNAL_MEM_ACCESS_FAIL = "INTERNAL_MEM_ACCESS_FAIL";
    public static final String ERROR_CARD_ACCESS_FAIL = "CARD_ACCESS_FAIL";
    public static final String ERROR_UNEXPECTED = "UNEXPECTED_ERROR";


    /**
     * None of these nine names is in SHOOTING_ERROR_LIST.
     */
    public static final String ERROR_NO_BATTERY_FOR_FW_UPDATE = "NO_BATTERY_FOR_FW_UPDATE";
    public static final String ERROR_NO_FW_FILE = "NO_FW_FILE";
    public static final String ERROR_FW_UPDATE_FAIL = "FW_UPDATE_FAIL";
    public static final String ERROR_INCORRECT_FW_FILE = "INCORRECT_FW_FILE";
    public static final String ERROR_COMPASS_CALIBRATION = "COMPASS_CALIBRATION";
    public static final String ERROR_NO_DATE_SETTING = "NO_DATE_SETTING";
    public static final String ERROR_HIGH_TEMPERATURE = "HIGH_TEMPERATURE";
    public static final String ERROR_BATTERY_CHARGE_FAIL = "BATTERY_CHARGE_FAIL";
    public static final String ERROR_WRITING_DATA = "WRITING_DATA";

    public static final String[] SHOOTING_ERROR_LIST ={ERROR_NO_MEMORY,
            ERROR_FILE_NUMBER_OVER,
            ERROR_CAPTURE_HW_FAILED,
            ERROR_CANT_USE_THIS_CARD,
            ERROR_FORMAT_INTERNAL_MEM,
            ERROR_FORMAT_CARD,
            ERROR_INTERNAL_MEM_ACCESS_FAIL,
            ERROR_CARD_ACCESS_FAIL,
            ERROR_UNEXPECTED};

    /**
     * Either one of the STATUS_ values or any int a caller or a command error supplies; the class
     * does not check the range.
     */
    private int status;

    /**
     * Stays null unless the String[] constructor sets it or a non-null camera error list fills it.
     */
    private String[] errors;

    /**
     * Only the constructor taking an Object sets this; otherwise getArg returns null.
     */
    private Object arg;

    public ThetaException(String message) {
        super(message);
        this.status = STATUS_UNDEFINED_ERROR;
    }

    /**
     * strStatus must not be null, because convertCode calls equals on it and would throw
     * NullPointerException. For example, noFreeSpace gives 1008 and an unlisted string gives 1013.
     */
    public ThetaException(String strStatus, String message) {

        super(message);
        this.status = convertCode(strStatus);
    }

    public ThetaException(int status, String message) {
        super(message);
        this.status = status;
    }

    public ThetaException(int status, String message, Object obj) {
        super(message);
        this.status = status;
        this.arg = obj;
    }

    /**
     * The array is stored as given, not copied, so later changes by the caller show through
     * getErrors.
     */
    public ThetaException(int status, String message, String[] errors) {
        super(message);
        this.status = status;
        this.errors = errors;
    }

    /**
     * characteristic and commandError must be non-null, because name() and getStatus() are called
     * on them. A null cameraErrors leaves errors null and an empty list gives a zero-length array.
     * Otherwise errors holds each getValue() result in list order.
     */
    public ThetaException(Characteristic characteristic, List<ErrorTable.CameraError> cameraErrors, ErrorTable.CommandError commandError) {
        super("failed characteristic:" + characteristic.name());
        this.status = commandError.getStatus();
        if (cameraErrors != null) {
            int count = 0;
            errors = new String[cameraErrors.size()];
            for (ErrorTable.CameraError cameraError : cameraErrors) {
                errors[count] = cameraError.getValue();
                count++;
            }
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the stored array itself, which may be null.
     */
    public String[] getErrors() {
        return errors;
    }

    public Object getArg() {
        return arg;
    }

    /**
     * Tests each known code in turn with equals and returns on the first match. Case matters, so
     * NoFreeSpace falls through to STATUS_UNDEFINED_ERROR.
     */
    private static int convertCode(String theta_code) {
        if (theta_code.equals(ERRORCODE_UNKNOWN_COMMAND)) {
            return STATUS_UNKNOWN_COMMAND;
        } else if (theta_code.equals(ERRORCODE_DISABLED_COMMAND)) {
            return STATUS_DISABLED_COMMAND;
        } else if (theta_code.equals(ERRORCODE_CAMERA_IN_EXCLUSIVE_USE)) {
            return STATUS_CAMERA_IN_EXCLUSIVE_USE;
        } else if (theta_code.equals(ERRORCODE_MISSING_PARAMETER)) {
            return STATUS_MISSING_PARAMETER;
        } else if (theta_code.equals(ERRORCODE_INVALID_PARAMETER_NAME)) {
            return STATUS_INVALID_PARAMETER_NAME;
        } else if (theta_code.equals(ERRORCODE_INVALID_PARAMETER_VALUE)) {
            return STATUS_INVALID_PARAMETER_VALUE;
        } else if (theta_code.equals(ERRORCODE_UNEXPECTED)) {
            return STATUS_INVALID_PARAMETER_VALUE;
        } else if (theta_code.equals(ERRORCODE_SERVICE_UNAVAILABLE)) {
            return STATUS_SERVICE_UNAVAILABLE;
        } else if (theta_code.equals(ERRORCODE_NO_FREE_SPACE)) {
            return STATUS_NO_FREE_SPACE;
        } else if (theta_code.equals(ERRORCODE_NO_FILE_NAME)) {
            return STATUS_NO_FILE_NAME;
        } else if (theta_code.equals(ERRORCODE_UPLOAD_FILE_INVALID)) {
            return STATUS_UPLOAD_FILE_INVALID;
        } else if (theta_code.equals(ERRORCODE_INVALID_SESSION_ID)) {
            return STATUS_INVALID_SESSION_ID;
        } else if (theta_code.equals(ERRORCODE_INVALID_FILE_FORMAT)) {
            return STATUS_INVALID_FILE_FORMAT;
        }else if (theta_code.equals(ERRORCODE_CORRUPTED_FILE)) {
            return STATUS_CORRUPTED_FILE;
        } else if (theta_code.equals(ERRORCODE_CANCELED_SHOOTING)) {
            return STATUS_CANCELED_SHOOTING;
        } else {
            return STATUS_UNDEFINED_ERROR;
        }
    }
}
