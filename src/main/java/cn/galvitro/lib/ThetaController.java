package cn.galvitro.lib;

import android.content.Context;

import cn.galvitro.lib.event.StateUpdateChecker;
import cn.galvitro.lib.event.StateUpdateListener;
import cn.galvitro.lib.eventlistener.DataReceivingListener;
import cn.galvitro.lib.eventlistener.PreviewEventListener;
import cn.galvitro.lib.http.ThetaConnector;
import cn.galvitro.lib.http.entity.CaptureResponseBody;
import cn.galvitro.lib.http.entity.CommandsRequestBody;
import cn.galvitro.lib.http.entity.FileUriParameters;
import cn.galvitro.lib.http.entity.GetImageParameters;
import cn.galvitro.lib.http.entity.GetOptionsParameters;
import cn.galvitro.lib.http.entity.GetOptionsResponseBody;
import cn.galvitro.lib.http.entity.GetVideoParameters;
import cn.galvitro.lib.http.entity.InfoResponseBody;
import cn.galvitro.lib.http.entity.ListAllParameters;
import cn.galvitro.lib.http.entity.ListAllResponseBody;
import cn.galvitro.lib.http.entity.MetadataResponseBody;
import cn.galvitro.lib.http.entity.OptionNames;
import cn.galvitro.lib.http.entity.Options;
import cn.galvitro.lib.http.entity.Parameters;
import cn.galvitro.lib.http.entity.RequestBody;
import cn.galvitro.lib.http.entity.SetOptionParameters;
import cn.galvitro.lib.http.entity.StartSessionParameters;
import cn.galvitro.lib.http.entity.StartSessionResponseBody;
import cn.galvitro.lib.http.entity.StateResponseBody;
import cn.galvitro.lib.service.PreviewEventListeningService;

import java.net.HttpURLConnection;
import java.util.Date;

/**
 * ThetaController class.
 * This class is controller of THETA.
 */
public class ThetaController {

    private static final String OSC_INFO = "/osc/info";
    public static final String OSC_STATE = "/osc/state";
    public static final String OSC_CHECK_FOR_UPDATE = "/osc/checkForUpdates";

    public static final String THETA_SSID_PREFIX = "THETA";
    public static final String OSC_SSID_POSTFIX = ".OSC";

    public static final String THETA_MODEL_NAME = "RICOH THETA S";

    public static final String COMMANDS_EXECUTE = "/osc/commands/execute";
    private static final String CAMERA_START_SESSION = "camera.startSession";
    private static final String CAMERA_SET_OPTIONS = "camera.setOptions";
    private static final String CAMERA_GET_OPTIONS = "camera.getOptions";
    private static final String CAMERA_TAKE_PICTURE = "camera.takePicture";
    private static final String CAMERA_START_CAPTURE = "camera._startCapture";
    private static final String CAMERA_STOP_CAPTURE = "camera._stopCapture";
    private static final String CAMERA_CLOSE_SESSION = "camera.closeSession";
    private static final String CAMERA_LIST_ALL = "camera._listAll";
    private static final String CAMERA_GET_METADATA = "camera.getMetadata";
    private static final String CAMERA_GET_IMAGE = "camera.getImage";
    private static final String CAMERA_GET_VIDEO = "camera._getVideo";
    private static final String CAMERA_GET_LIVEPREVIEW = "camera._getLivePreview";
    private static final String CAMERA_DELETE = "camera.delete";
    private static final String CAMERA_FINISH_WLAN = "camera._finishWlan";

    private static final String CAPTURE_STATUS_SHOOTING = "shooting";

    /**
     * Single shared instance; the context and session id are static, so every caller shares one
     * session.
     */
    private static final ThetaController instance = new ThetaController();
    private static Context context;
    private static String sessionId = null;

    /**
     * Get instance.
     *
     * @param newContext
     * @return The theta controller.
     * @throws ThetaException
     * @throws ThetaIOException when the I/O exception occurs.
     * This method is to get instance of this class.
     */
    public static ThetaController getInstance(Context newContext) throws ThetaException, ThetaIOException {
        // The context is replaced on every call, even when a session already exists.
        context = newContext;
        // A session is opened only once; later calls return the instance without contacting the
        // camera.
        if (sessionId == null) {
            try {
                String model = instance.getInfo().getModel();
                // Only this exact model string is accepted; a null or different model aborts
                // before a session starts.
                if (model == null || !model.equals(THETA_MODEL_NAME)) {
                    throw new ThetaIOException("Different model name. [" + model + "]");
                }

                // start session
                instance.startSession();
            } catch (ThetaException e) {
                // Clearing the id makes the next getInstance retry the whole handshake.
                sessionId = null;
                throw e;
            } catch (ThetaIOException e) {
                sessionId = null;
                throw e;
            }
            // Setting the clock can fail while the camera is shooting; in that case the session is
            // kept and returned.
            try {
                //set current date & time
                instance.setOptions(new Options().setDateTimeZone(new Date()));
            } catch (ThetaException e) {
                // in progress shooting
                if (instance.getState().getState().getCaptureStatus().equals(CAPTURE_STATUS_SHOOTING)) {
                    // The session id stays set, so later calls reuse this session.
                    return instance;
                } else {
                    sessionId = null;
                    throw e;
                }
            } catch (ThetaIOException e) {
                sessionId = null;
                throw e;
            }
        }
        return instance;
    }

    /**
     * Start session.
     *
     * @throws ThetaException
     * @throws ThetaIOException when the I/O exception occurs.
     * This method is to start session.
     */
    public void startSession() throws ThetaException, ThetaIOException {
        StartSessionParameters ssp = new StartSessionParameters();
        // A timeout of 0 is sent as the session timeout value.
        ssp.setTimeout(0);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_START_SESSION, ssp);
        StartSessionResponseBody ssr = post(context, COMMANDS_EXECUTE, body, StartSessionResponseBody.class);
        sessionId = ssr.getResults().getSessionId();
    }

    /**
     * Set option.
     *
     * @param options
     * @throws ThetaException
     * @throws ThetaIOException when the I/O exception occurs.
     * This method is to set option.
     */
    public void setOptions(Options options) throws ThetaException, ThetaIOException {
        SetOptionParameters params = new SetOptionParameters();
        params.setSessionId(sessionId);
        params.setOptions(options);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_SET_OPTIONS, params);
        post(context, COMMANDS_EXECUTE, body);
    }

    /**
     * Get option.
     *
     * @param optionNames
     * @return The options.
     * @throws ThetaException
     * @throws ThetaIOException when the I/O exception occurs.
     * This method is to get option.
     */
    public Options getOptions(OptionNames optionNames) throws ThetaException, ThetaIOException {
        GetOptionsParameters params = new GetOptionsParameters();
        params.setSessionId(sessionId);
        params.setOptionNames(optionNames);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_GET_OPTIONS, params);
        GetOptionsResponseBody gorb = post(context, COMMANDS_EXECUTE, body, GetOptionsResponseBody.class);
        return gorb.getResults().getOptions();
    }

    /**
     * Take photo.
     *
     * @return the id of image.
     * @throws ThetaException
     * @throws ThetaIOException when the I/O exception occurs.
     * This method is to take a photo.
     */
    public String takePicture() throws ThetaException, ThetaIOException {
        // takePicture and startCapture check the camera error list after the command, so a
        // reported shooting error turns a returned id into an exception.
        Parameters parameters = new Parameters();
        parameters.setSessionId(sessionId);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_TAKE_PICTURE, parameters);
        String response = post(context, COMMANDS_EXECUTE, body, CaptureResponseBody.class).getId();
        return checkErrorOnShooting(context, response);
    }

    /**
     * Start capture.
     *
     * @return the id of capture.
     *
     * @throws ThetaException
     * @throws ThetaIOException when the I/O exception occurs.
     * This method is to start capture.
     */
    public String startCapture() throws ThetaException, ThetaIOException {
        Parameters parameters = new Parameters();
        parameters.setSessionId(sessionId);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_START_CAPTURE, parameters);
        String response = post(context, COMMANDS_EXECUTE, body, CaptureResponseBody.class).getId();
        return checkErrorOnShooting(context, response);
    }

    /**
     * Stop capture.
     *
     * @throws ThetaException
     * @throws ThetaIOException when the I/O exception occurs.
     * This method is to stop capture.
     */
    public void stopCapture() throws ThetaException, ThetaIOException {
        Parameters parameters = new Parameters();
        parameters.setSessionId(sessionId);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_STOP_CAPTURE, parameters);
        post(context, COMMANDS_EXECUTE, body);
    }

    /**
     * Get state.
     *
     * @return state response body.
     * @throws ThetaException
     * @throws ThetaIOException when the I/O exception occurs.
     * This method is get state.
     */
    public StateResponseBody getState() throws ThetaException, ThetaIOException {
        // Posts with no body; getCameraErrors uses the same call.
        return post(context, OSC_STATE, null, StateResponseBody.class);
    }

    /**
     * Get live preview.
     *
     * @return HttpURLConnection.
     * @throws ThetaException
     * @throws ThetaIOException when the I/O exception occurs.
     * This method is get live preview.
     */
    public HttpURLConnection getLivePreview() throws ThetaException, ThetaIOException {
        Parameters parameters = new Parameters();
        parameters.setSessionId(sessionId);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_GET_LIVEPREVIEW, parameters);
        return ThetaConnector.initLivePreviewConnection(context, COMMANDS_EXECUTE, body);
    }

    /**
     * Register the event listener.
     * @param eventListener
     * @throws ThetaException when the internal error occurs.
     * This method is to register the event listener to event receiver.
     */
    public void setPreviewEventListener(PreviewEventListener eventListener) throws ThetaException {
        PreviewEventListeningService.setEventListener(eventListener);
    }

    /**
     * Get camera information.
     *
     * @return info response body.
     * @throws ThetaException
     * @throws ThetaIOException when the I/O exception occurs.
     * This method is get camera information.
     */
    public InfoResponseBody getInfo() throws ThetaException, ThetaIOException {
        return get(context, OSC_INFO, InfoResponseBody.class);
    }

    /**
     * Get information about the content currently saved in camera.
     *
     * @param entryCount
     * @param continuationToken
     * @param detail
     * @return list response body.
     * @throws ThetaException
     * @throws ThetaIOException when the I/O exception occurs.
     * This method is to get information about the content currently saved in camera.
     */
    public ListAllResponseBody listAll(int entryCount, String continuationToken, boolean detail) throws ThetaException, ThetaIOException {
        ListAllParameters params = new ListAllParameters(entryCount);
        params.setContinuationToken(continuationToken);
        params.setDetail(detail);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_LIST_ALL, params);
        ListAllResponseBody larb = post(context, COMMANDS_EXECUTE, body, ListAllResponseBody.class);
        return larb;
    }

    /**
     * Get photo.
     *
     * @param fileUri
     * @param listener
     * @throws ThetaException
     * @throws ThetaIOException when the I/O exception occurs.
     * This method is to get photo.
     */
    public void getImage(String fileUri, DataReceivingListener listener) throws ThetaException, ThetaIOException {
        // These transfers do not send the session id, only the file URI.
        GetImageParameters params = new GetImageParameters(fileUri);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_GET_IMAGE, params);
        post(context, COMMANDS_EXECUTE, body, listener, fileUri);
    }

    /**
     * Get movie.
     *
     * @param fileUri
     * @param listener
     * @throws ThetaException
     * @throws ThetaIOException when the I/O exception occurs.
     * This method is to get movie.
     */
    public void getVideo(String fileUri, DataReceivingListener listener) throws ThetaException, ThetaIOException {
        GetVideoParameters params = new GetVideoParameters(fileUri);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_GET_VIDEO, params);
        post(context, COMMANDS_EXECUTE, body, listener, fileUri);
    }

    /**
     * Cancel transfer.
     *
     * @param fileUri
     * This method is to cancel transfer.
     */
    public void cancelTransfer(String fileUri) {
        ThetaConnector.cancelTransfer(fileUri);
    }

    /**
     * Get Thumbnail image.
     *
     * @param fileUri
     * @return the thumbnail data.
     * @throws ThetaException
     * @throws ThetaIOException when the I/O exception occurs.
     * This method is to get Thumbnail image.
     */
    public byte[] getImageThumbnail(String fileUri) throws ThetaException, ThetaIOException {
        GetImageParameters params = new GetImageParameters(fileUri);
        // The thumb type makes the camera return thumbnail bytes instead of the full file.
        params.setType("thumb");
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_GET_IMAGE, params);
        return post(context, COMMANDS_EXECUTE, body);
    }

    /**
     * Get Thumbnail movie.
     *
     * @param fileUri
     * @return the thumbnail data.
     * @throws ThetaException
     * @throws ThetaIOException when the I/O exception occurs.
     * This method is to get Thumbnail movie.
     */
    public byte[] getVideoThumbnail(String fileUri) throws ThetaException, ThetaIOException {
        GetVideoParameters params = new GetVideoParameters(fileUri);
        params.setType("thumb");
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_GET_VIDEO, params);
        return post(context, COMMANDS_EXECUTE, body);
    }

    /**
     * Get metadata.
     *
     * @param fileUri
     * @return metadata response body.
     * @throws ThetaException
     * @throws ThetaIOException when the I/O exception occurs.
     * This method is to get metadata.
     */
    public MetadataResponseBody getMetadata(String fileUri) throws ThetaException, ThetaIOException {
        FileUriParameters params = new FileUriParameters(fileUri);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_GET_METADATA, params);
        return post(context, COMMANDS_EXECUTE, body, MetadataResponseBody.class);
    }

    /**
     * Delete photos or movies saved in the THETA.
     *
     * @param fileUri
     * @throws ThetaException
     * @throws ThetaIOException when the I/O exception occurs.
     * This method is to delete photos or movies saved in the THETA.
     */
    public void delete(String fileUri) throws ThetaException, ThetaIOException {
        FileUriParameters params = new FileUriParameters(fileUri);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_DELETE, params);
        post(context, COMMANDS_EXECUTE, body);
    }

    /**
     * Turn off the wireless access point.
     *
     * @throws ThetaException
     * @throws ThetaIOException
     * This method is to turn off the wireless access point.
     */
    public void finishWlan() throws ThetaException, ThetaIOException {
        Parameters parameters = new Parameters();
        parameters.setSessionId(sessionId);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_FINISH_WLAN, parameters);
        post(context, COMMANDS_EXECUTE, body);
    }

    /**
     * Check for update.
     *
     * @param listener
     * @throws ThetaException
     * @throws ThetaIOException when the I/O exception occurs.
     * This method is to check for update.
     */
    public void checkForUpdates(StateUpdateListener listener) throws ThetaException, ThetaIOException {
        StateUpdateChecker.start(context, listener);
    }

    /**
     * Stop the event system.
     *
     * This method is to stop the event system.
     */
    public static void stopCheckingForUpdates() {
        StateUpdateChecker.stop();
    }

    /**
     * Set timeout.
     *
     * @param newTimeout
     * This method is to set timeout.
     */
    public void setTimeout(int newTimeout) {
        // Values of 10000 or less are ignored, so the timeout can never be lowered below the
        // default here.
        if (newTimeout > 10000) {
            ThetaConnector.timeout = newTimeout;
        }
    }

    /**
     * Set timeout.
     *
     * This method is to set default timeout.
     */
    public void setDefaultTimeout() {
        ThetaConnector.timeout = 10000;
    }

    /**
     * Get timeout.
     *
     * @return Timeout.
     * This method is to get timeout.
     */
    public int getTimeout() {
        return ThetaConnector.timeout;
    }

    /**
     * Close the session.
     *
     * @throws ThetaIOException when the I/O exception occurs.
     * @throws ThetaException
     * This method is to close session.
     */
    public void closeSession() throws ThetaIOException, ThetaException {
        Parameters parameters = new Parameters();
        parameters.setSessionId(sessionId);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_CLOSE_SESSION, parameters);
        post(context, COMMANDS_EXECUTE, body);
        // The id is cleared only after the close command succeeds; if it throws, the id stays set.
        sessionId = null;
    }

    /**
     * HTTP commands.
     *
     * @param context
     * @param uri
     * @return response body
     * @throws ThetaException
     * @throws ThetaIOException when the I/O exception occurs.
     * This method is to execute HTTP commands.
     */
    private static <T> T get(Context context, String uri, final Class<T> valueType)
            throws ThetaException, ThetaIOException {
        try {
            return ThetaConnector.request(context, "GET", uri, null, valueType);
        } catch (ThetaException e) {
            // Status 1006 is rethrown with the camera error list fetched from the state endpoint
            // attached.
            if (1006 == e.getStatus()) {
                throw new ThetaException(e.getStatus(), e.getMessage(), getCameraErrors(ThetaController.context));
            }
            // Status 1012 clears the session so the next getInstance opens a new one.
            if (ThetaException.STATUS_INVALID_SESSION_ID == e.getStatus()) {
                sessionId = null;
                throw e;
            }
            throw e;
        } catch (ThetaIOException e) {
            sessionId = null;
            throw e;
        }
    }

    /**
     * Public so other classes can post; unlike the other helpers it also enriches status 1007 with
     * camera errors.
     */
    public static <T> T post(Context context, String uri, RequestBody body, final Class<T> valueType)
            throws ThetaException, ThetaIOException {
        try {
            return ThetaConnector.request(context, "POST", uri, body, valueType);
        } catch (ThetaException e) {
            if (1006 == e.getStatus()
                    || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                // Uses the static context, not the parameter, when fetching errors.
                throw new ThetaException(e.getStatus(), e.getMessage(), getCameraErrors(ThetaController.context));
            }
            if (ThetaException.STATUS_INVALID_SESSION_ID == e.getStatus()) {
                sessionId = null;
                throw e;
            }
            throw e;
        } catch (ThetaIOException e) {
            sessionId = null;
            throw e;
        }
    }

    private static void post(Context context, String uri, CommandsRequestBody body, DataReceivingListener listener, String fileUri)
            throws ThetaException, ThetaIOException {
        try {
            ThetaConnector.request(context, "POST", uri, body, listener, fileUri);
        } catch (ThetaException e) {
            if (1006 == e.getStatus()) {
                throw new ThetaException(e.getStatus(), e.getMessage(), getCameraErrors(ThetaController.context));
            }
            if (ThetaException.STATUS_INVALID_SESSION_ID == e.getStatus()) {
                sessionId = null;
                throw e;
            }
            throw e;
        } catch (ThetaIOException e) {
            sessionId = null;
            throw e;
        }
    }

    private static byte[] post(Context context, String uri, CommandsRequestBody body)
            throws ThetaException, ThetaIOException {
        try {
            return ThetaConnector.request(context, "POST", uri, body);
        } catch (ThetaException e) {
            if (1006 == e.getStatus()) {
                throw new ThetaException(e.getStatus(), e.getMessage(), getCameraErrors(ThetaController.context));
            }
            if (ThetaException.STATUS_INVALID_SESSION_ID == e.getStatus()) {
                sessionId = null;
                throw e;
            }
            throw e;
        } catch (ThetaIOException e) {
            sessionId = null;
            throw e;
        }
    }

    /**
     * Calls post, so a failure here can itself clear the session or throw; the returned array may
     * be null.
     */
    private static String[] getCameraErrors(Context context)
            throws ThetaException, ThetaIOException {
        StateResponseBody srb = post(context, OSC_STATE, null, StateResponseBody.class);
        return srb.getState().getCameraError();
    }

    /**
     * Throws 1006 with the capture id as message when any camera error matches a listed shooting
     * error; otherwise returns the id unchanged.
     */
    private static String checkErrorOnShooting(Context context, String response)
            throws ThetaException, ThetaIOException {
        String[] errors = getCameraErrors(context);

        // A null error list counts as no error.
        if (errors != null) {
            for (String error : errors) {
                for (String pattern : ThetaException.SHOOTING_ERROR_LIST) {
                    if (pattern.equals(error)) {
                        throw new ThetaException(1006, response, errors);
                    }
                }
            }
        }

        return response;
    }
}
