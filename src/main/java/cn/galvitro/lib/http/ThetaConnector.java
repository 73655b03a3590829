/*
 * Sends HTTP requests to a device at a fixed address over Wi-Fi and returns the reply as raw
 * bytes, as a Gson-mapped object, or as chunks streamed to a DataReceivingListener. Each public
 * request goes through connect, which gets a connection from initUrlConnection, writes the JSON
 * body, connects under a shared lock, and wraps the status, content type, Content-Length and open
 * stream in a Response. Any non-200 reply whose content type is JSON becomes a ThetaException
 * carrying its error.code value. The static timeout, lock and TRANSFER_IN_PROGRESS set are shared
 * by all callers, and cancelTransfer stops a streaming request by removing its id from that set.
 * initLivePreviewConnection instead hands an open connection back to its caller.
 */
package cn.galvitro.lib.http;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import cn.galvitro.lib.ThetaException;
import cn.galvitro.lib.ThetaIOException;
import cn.galvitro.lib.eventlistener.DataReceivingListener;
import cn.galvitro.lib.http.entity.RequestBody;
import cn.galvitro.lib.http.json.DateTimeZoneAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The type Theta connector.
 */
public class ThetaConnector {

    private static final String PROTOCOL = "http://";
    private static final String HOST = "192.168.1.1";
    private static final String CHARSET_UTF8 = "UTF-8";
    /**
     * ERROR and CODE name the fields of an error reply shaped like {"error":{"code":...}}, which
     * is read as error.code by every error path below.
     */
    private static final String CODE = "code";
    private static final String ERROR = "error";
    private static final String HTTP_HEADER_CONTENT_LENGTH = "Content-Length";
    private static final String APPLICATION_JSON = "application/json";
    private static final String BRAND_SAMSUNG = "samsung";
    private static final String MANUFACTURER_SAMSUNG = "samsung";

    /**
     * One shared Gson with a Date adapter serializes request bodies in connect and maps replies in
     * the typed request overload.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new DateTimeZoneAdapter()).create();

    /**
     * Holds the ids of streams in progress: the streaming request adds an id and checks it after
     * each chunk, while cancelTransfer and that method's finally block remove it.
     */
    private static final Set<String> TRANSFER_IN_PROGRESS = new HashSet<>();

    /**
     * The constant HTTP_METHOD_GET.
     */
    public static final String HTTP_METHOD_GET = "GET";
    /**
     * The constant HTTP_METHOD_POST.
     */
    public static final String HTTP_METHOD_POST = "POST";

    /*
    Default timeout 10 seconds
     */
    /**
     * The constant DEFAULT_TIMEOUT.
     */
    public static final int DEFAULT_TIMEOUT = 10 * 1000;
    /**
     * The Timeout.
     */
    public static int timeout = DEFAULT_TIMEOUT;

    /**
     * Reads the Content-Length header's value. A reply whose header is missing or not a number
     * drops the connection and fails with a ThetaIOException.
     */
    private static long parseContentLength(HttpURLConnection conn) throws ThetaIOException {
        // getHeaderField returns null when the header is absent, and Long.parseLong(null) throws
        // NumberFormatException, so a missing header takes the same failure path as a malformed
        // one; "1234" parses to 1234.
        String headerField = conn.getHeaderField(HTTP_HEADER_CONTENT_LENGTH);
        try {
            return Long.parseLong(headerField);
        } catch (NumberFormatException e) {
            conn.disconnect();
            throw new ThetaIOException("invalid content length: " + headerField);
        }
    }

    /**
     * Carries a reply's status, content type, declared length and open stream; it never closes the
     * stream, so whoever reads it owns it.
     */
    private static class Response {
        private int responseCode;
        private String contentType;
        private long contentLength;
        private DataInputStream dataInputStream;

        Response(int responseCode, String contentType, long contentLength, DataInputStream dataInputStream) {
            this.responseCode = responseCode;
            this.contentType = contentType;
            this.contentLength = contentLength;
            this.dataInputStream = dataInputStream;
        }

        /**
         * Gets response code.
         *
         * @return the response code
         */
        public int getResponseCode() {
            return responseCode;
        }

        /**
         * Gets content type.
         *
         * @return the content type
         */
        public String getContentType() {
            return contentType;
        }

        /**
         * Gets content length.
         *
         * @return the content length
         */
        public long getContentLength() {
            return contentLength;
        }

        /**
         * Gets data input stream.
         *
         * @return the data input stream
         */
        public DataInputStream getDataInputStream() {
            return dataInputStream;
        }

        /**
         * Gets body.
         *
         * @return the body
         * @throws ThetaIOException the theta io exception
         */
        public byte[] getBody() throws ThetaIOException {
            long totalLength = getContentLength();
            // The length must fit a Java array, so values below zero or above Integer.MAX_VALUE
            // are rejected before any read.
            if (totalLength < 0 || totalLength > Integer.MAX_VALUE) {
                throw new ThetaIOException("invalid content length: " + totalLength);
            }
            byte[] buffer = new byte[8192];
            // The initial capacity is the smaller of the declared length and 8192, so a 500-byte
            // reply starts at 500 and a zero-length reply returns an empty array without reading.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(totalLength, buffer.length));
            long readLength = 0;
            try {
                while (readLength < totalLength) {
                    // Each read is capped at the bytes still owed, so the loop never reads past
                    // Content-Length: for 10000 bytes it reads at most 8192, then at most 1808.
                    int n = dataInputStream.read(buffer, 0, (int) Math.min(buffer.length, totalLength - readLength));
                    // If the stream ends early the loop stops and returns the bytes read so far,
                    // with no error for the shortfall.
                    if (n < 0) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    readLength += n;
                }
                return out.toByteArray();
            } catch (IOException e) {
                throw new ThetaIOException("failed getting body", e);
            }
        }
    }

    /**
     * Serializes conn.connect() across threads in connect and initLivePreviewConnection; in the
     * live preview path it also covers the status check.
     */
    private static Object lock = new Object();

    /**
     * Send request to RICOH THETA. The response is returned as Class of specified JSON (gson).
     *
     * @param <T>        the type parameter
     * @param context    The context.
     * @param httpMethod the http method
     * @param uri        the uri
     * @param body       the body
     * @param clazz      the clazz
     * @return T instance
     * @throws ThetaException   the theta exception
     * @throws ThetaIOException the theta io exception
     */
    public static <T> T request(Context context, String httpMethod, String uri, RequestBody body, Class<T> clazz) throws ThetaException, ThetaIOException {
        try {
            // The byte-array overload has already thrown on non-200 replies, so only a success
            // body is decoded here, as UTF-8.
            String res = new String(request(context, httpMethod, uri, body), CHARSET_UTF8);
            // A null or Void.class type still sends the request and checks the reply, then returns
            // null instead of mapping the JSON.
            return clazz == null || clazz == Void.class ? null : GSON.fromJson(res, clazz);
        } catch (UnsupportedEncodingException e) {
            throw new ThetaIOException(e.getMessage(), e);
        }
    }

    /**
     * The request to RICOH THETA.
     *
     * @param context    the context
     * @param httpMethod the http method
     * @param uri        the uri
     * @param body       the body
     * @param listener   the event listener
     * @param transferId the transfer id
     * @throws ThetaIOException the theta io exception
     * @throws ThetaException   the theta exception
     */
    public static void request(Context context, String httpMethod, String uri, RequestBody body, DataReceivingListener listener, String transferId)
            throws ThetaIOException, ThetaException {

        // Declared outside the try so the finally block can close the stream on every exit.
        DataInputStream dis = null;
        // The listener is checked before any network work, so a null listener never opens a
        // connection.
        if (listener == null) {
            throw new ThetaIOException("listener is null.");
        }

        try {
            Response response = connect(context, httpMethod, uri, body);

            //header
            int responseCode = response.getResponseCode();
            // Failures are handled before streaming starts: for a JSON error, getBody reads the
            // whole error body by its Content-Length and its error.code becomes the exception
            // code.
            if (HttpURLConnection.HTTP_OK != responseCode) {
                String contentType = response.getContentType();
                if (contentType != null && contentType.startsWith(APPLICATION_JSON)) {
                    String json = new String(response.getBody());
                    JsonObject jsonObject = GSON.fromJson(json, JsonObject.class);
                    String errorCode = jsonObject.get(ERROR).getAsJsonObject().get(CODE).getAsString();
                    throw new ThetaException(errorCode, json);
                } else {
                    throw new ThetaException("Response code:" + responseCode);
                }
            }

            //body
            dis = response.getDataInputStream();
            // This length only feeds onStart; the loop below reads until the stream ends, not
            // until this count is reached.
            long totalLength = response.getContentLength();
            int fetchBufferSize = 1024;
            int readBufferSize;
            byte[] b = new byte[fetchBufferSize];
            // The id is registered only after the status check, so a failed reply never enters the
            // set. A cancelTransfer call made before this line removes nothing, and the transfer
            // then proceeds.
            TRANSFER_IN_PROGRESS.add(transferId);

            listener.onStart(totalLength);

            // Each read fills up to 1024 bytes of b, and readBufferSize holds how many were
            // actually read.
            while ((-1) != (readBufferSize = dis.read(b))) {

                // Cancellation is seen only after the next read returns, and the chunk just read
                // is dropped rather than delivered.
                if (!TRANSFER_IN_PROGRESS.contains(transferId)) {
                    listener.onCancelled();
                    return;
                }

                // When the listener itself reports it is cancelled, the method returns without
                // calling onCancelled or onComplete.
                if (listener.isCanceled()) {
                    return;
                }
                // b is reused by the next read, so each chunk is copied to its exact length: a
                // 300-byte read delivers a 300-byte array.
                listener.onDataReceive(Arrays.copyOfRange(b, 0, readBufferSize));
            }

            // onComplete fires only after end of stream and only if the listener did not cancel
            // during the last chunk.
            if (!listener.isCanceled()) {
                listener.onComplete();
            }

        } catch (IOException e) {
            // The listener receives the original IOException before the caller gets a
            // ThetaIOException.
            listener.onException(e);
            throw new ThetaIOException("data read error");
        } finally {
            // Removing the id on every exit path, including cancellation and errors, leaves the
            // set free of finished transfers so an id can be used again.
            TRANSFER_IN_PROGRESS.remove(transferId);

            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    Log.d("Image Transfer", "close error", e);
                }
            }
        }

    }

    /**
     * Send request to RICOH THETA. The response is returned as byte array.
     *
     * @param context    the context
     * @param httpMethod the http method
     * @param uri        the uri
     * @param body       the body
     * @return the byte [ ]
     * @throws ThetaIOException the theta io exception
     * @throws ThetaException   the theta exception
     */
    public static byte[] request(Context context, String httpMethod, String uri, RequestBody body) throws ThetaIOException, ThetaException {
        Response response = connect(context, httpMethod, uri, body);
        int responseCode = response.getResponseCode();
        // The whole body is read before the status is checked, so an error body is available to
        // parse. An invalid Content-Length fails here with a ThetaIOException.
        byte[] responseBody = response.getBody();

        // Frame 0 of a new Throwable is this method, so the log tag becomes
        // "cn.galvitro.lib.http.ThetaConnector#request".
        StackTraceElement throwableStackTraceElement = new Throwable().getStackTrace()[0];
        String commentLine = throwableStackTraceElement.getClassName() + "#" + throwableStackTraceElement.getMethodName();
        try {
            String json = new String(responseBody, CHARSET_UTF8);
            Log.d(commentLine, json);
            Log.d(commentLine, "$$$$$$$$$$$$$$$$$$$$");
            if (HttpURLConnection.HTTP_OK != responseCode) {
                String contentType = response.getContentType();
                // startsWith also accepts content types with parameters, such as
                // "application/json; charset=utf-8".
                if (contentType != null && contentType.startsWith(APPLICATION_JSON)) {
                    JsonObject jsonObject = GSON.fromJson(json, JsonObject.class);
                    String errorCode = jsonObject.get(ERROR).getAsJsonObject().get(CODE).getAsString();
                    throw new ThetaException(errorCode, json);
                } else {
                    // A non-JSON error reply has no error code to extract, so the status and
                    // content type form the message instead.
                    throw new ThetaException(responseCode + " Invalid Content-Type:" + contentType);
                }
            }
            // On HTTP 200 the raw bytes are returned whatever the content type.
            return responseBody;
        } catch (UnsupportedEncodingException e) {
            throw new ThetaIOException(e.getMessage(), e);
        }
    }

    /**
     * Stop downloading of the image
     *
     * @param transferId the transfer id
     */
    public static void cancelTransfer(String transferId) {
        // The streaming loop notices the missing id after its next chunk and calls onCancelled. An
        // id that is not in the set is ignored.
        TRANSFER_IN_PROGRESS.remove(transferId);
    }

    /**
     * Send request to RICOH THETA.
     *
     * @param context    the context
     * @param httpMethod the http method
     * @param uri        the uri
     * @param body       the body
     * @return response response
     * @throws ThetaIOException the theta io exception
     */
    private static Response connect(Context context, String httpMethod, String uri, RequestBody body) throws ThetaIOException {
        // Fails with a ThetaIOException before any request is made if the phone is not on a Wi-Fi
        // network whose SSID ends in ".OSC".
        HttpURLConnection conn = initUrlConnection(context, uri);

        try {
            // The method has to be set before the body is written or the connection opened, since
            // HttpURLConnection rejects changes after connecting.
            conn.setRequestMethod(httpMethod);
        } catch (ProtocolException e) {
            throw new ThetaIOException("Protocol was not carried out.", e);
        }
        StringBuilder contentsBuilder = new StringBuilder();

        StackTraceElement throwableStackTraceElement = new Throwable().getStackTrace()[0];
        String commentLine = throwableStackTraceElement.getClassName() + "#" + throwableStackTraceElement.getMethodName();
        Log.d(commentLine, "######Request######");
        Log.d(commentLine, httpMethod);
        Log.d(commentLine, uri);
        // Without a body, no output stream is opened and the request goes out when connect() is
        // called below.
        if (body != null) {
            Log.d(commentLine, GSON.toJson(body));
            contentsBuilder.append(GSON.toJson(body));
            // setDoOutput must precede getOutputStream, and getOutputStream opens the connection
            // itself, so the later connect() call then has no further effect.
            conn.setDoOutput(true);
            try {
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                // writeBytes keeps only the low eight bits of each char, so the bytes sent equal
                // the UTF-8 form only where the JSON is ASCII.
                dos.writeBytes(contentsBuilder.toString());
            } catch (UnsupportedEncodingException e) {
                throw new ThetaIOException(e.getMessage(), e);
            } catch (IOException e) {
                throw new ThetaIOException(e.getMessage(), e);
            }
        }
        Log.d(commentLine, "###################");
        try {
            synchronized (lock) {
                conn.connect();
            }
            Log.d(commentLine, "$$$$$$Response$$$$$$");
            // getResponseCode blocks until the status line arrives or the read timeout expires,
            // throwing an IOException on timeout.
            int responseCode = conn.getResponseCode();
            Log.d(commentLine, String.valueOf(responseCode));
            String contentType = conn.getContentType();
            // A numeric Content-Length header is required. If it is missing or not a number, the
            // connection is dropped and a ThetaIOException is thrown.
            long contentLength = parseContentLength(conn);
            Log.d(commentLine, "contentLength = " + contentLength);
            InputStream inputStream;
            // Success bodies come from getInputStream, while error bodies come from
            // getErrorStream, because HttpURLConnection's getInputStream throws on error statuses
            // of 400 and above.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                inputStream = conn.getInputStream();
            } else {
                inputStream = conn.getErrorStream();
            }
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            // The stream is left open for the caller to read through getBody or directly, and the
            // caller closes it.
            return new Response(responseCode, contentType, contentLength, dataInputStream);
        } catch (IOException e) {
            throw new ThetaIOException(e.getMessage(), e);
        }
    }

    /**
     * Init live preview connection.
     *
     * @param context the context
     * @param uri     the uri
     * @param body    the body
     * @return the http url connection
     * @throws ThetaException   the theta exception
     * @throws ThetaIOException the theta io exception
     */
    public static HttpURLConnection initLivePreviewConnection(Context context, String uri, RequestBody body) throws ThetaException, ThetaIOException {
        HttpURLConnection conn = initUrlConnection(context, uri);

        try {
            // The live preview request is always a POST, whatever the body holds.
            conn.setRequestMethod(HTTP_METHOD_POST);
        } catch (ProtocolException e) {
            throw new ThetaIOException("Protocol was not carried out.", e);
        }

        StringBuilder contentsBuilder = new StringBuilder();

        // The body sent is serialized with a plain Gson that lacks the Date adapter, while the log
        // line below uses the shared GSON.
        Gson gson = new Gson();
        contentsBuilder.append(gson.toJson(body));

        try {
            // Content-Length is the UTF-8 byte count of the JSON: {"a":1} gives "7".
            conn.setRequestProperty(HTTP_HEADER_CONTENT_LENGTH, String.valueOf(contentsBuilder.toString().getBytes(CHARSET_UTF8).length));
        } catch (UnsupportedEncodingException e) {
            throw new ThetaIOException("", e);
        }

        StackTraceElement throwableStackTraceElement = new Throwable().getStackTrace()[0];
        String commentLine = throwableStackTraceElement.getClassName() + "#" + throwableStackTraceElement.getMethodName();
        Log.d(commentLine, "######Request######");
        Log.d(commentLine, GSON.toJson(body));
        try {
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes(contentsBuilder.toString());
            synchronized (lock) {
                conn.connect();
                // A non-200 reply is read fully by Content-Length, parsed for error.code, and
                // thrown as a ThetaException, so callers only ever receive a connection that
                // answered 200.
                if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
                    DataInputStream dataInputStream = new DataInputStream(conn.getErrorStream());
                    int responseCode = conn.getResponseCode();
                    Log.d(commentLine, String.valueOf(responseCode));
                    String contentType = conn.getContentType();
                    long contentLength = parseContentLength(conn);
                    Response response = new Response(responseCode, contentType, contentLength, dataInputStream);
                    String json = new String(response.getBody(), CHARSET_UTF8);
                    JsonObject jsonObject = GSON.fromJson(json, JsonObject.class);
                    String errorCode = jsonObject.get(ERROR).getAsJsonObject().get(CODE).getAsString();
                    throw new ThetaException(errorCode, json);
                }
                // The connection comes back connected with its body unread; the caller reads the
                // preview stream and disconnects it.
                return conn;
            }
        } catch (IOException e) {
            throw new ThetaIOException("Failed open connection.", e);
        }
    }

    /**
     * Init url connection.
     *
     * @param context the context
     * @param uri     the uri
     * @return the http url connection
     * @throws ThetaIOException the theta io exception
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static HttpURLConnection initUrlConnection(Context context, String uri) throws ThetaIOException {
        try {
            // A null context skips every Wi-Fi check and falls through to a plain URL connection
            // on the default route.
            if (context != null) {
                //Get WIFI interface
                final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                // Only the Wi-Fi radio state is checked here; whether the phone is joined to the
                // device is judged from the SSID below.
                if (WifiManager.WIFI_STATE_ENABLED != wifiManager.getWifiState()) {
                    throw new ThetaIOException("Not connected to RICOH THETA.");
                } else {
                    //Check SSID
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String ssid = wifiInfo.getSSID();
                    // An empty or null SSID, or the literal "0x", means no usable network name,
                    // which counts as not connected.
                    if (ssid == null || ssid.equals("0x") || ssid.equals("")) {
                        throw new ThetaIOException("Not connected to RICOH THETA.");
                    } else {
                        // Android reports an SSID wrapped in double quotes, so "\"ABC.OSC\"" is
                        // stripped to ABC.OSC and passes, while ABC fails the suffix test.
                        ssid = ssid.replace("\"", "");
                        if (ssid == null || ssid.isEmpty() || !ssid.endsWith(".OSC")) {
                            throw new ThetaIOException("Not connected to RICOH THETA.");
                        }
                    }
                    //Get httpUrlConnection
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                            && !isGalaxyDevice()) {
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        Network[] allNetwork = cm.getAllNetworks();
                        for (Network network : allNetwork) {
                            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                HttpURLConnection httpURLConnection = (HttpURLConnection) network.openConnection(new URL(PROTOCOL + HOST + uri));
                                httpURLConnection.setConnectTimeout(timeout);
                                httpURLConnection.setReadTimeout(timeout);
                                return httpURLConnection;
                            }
                        }
                    }
                }
            }
            // Fallback for a null context, older API levels, devices matched by isGalaxyDevice, or
            // no Wi-Fi network found; the route is whatever the system picks.
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(PROTOCOL + HOST + uri).openConnection();
            httpURLConnection.setConnectTimeout(timeout);
            httpURLConnection.setReadTimeout(timeout);
            return httpURLConnection;
        } catch (IOException e) {
            throw new ThetaIOException(e.getMessage(), e);
        }
    }

    /**
     * Whether the device is a Samsung device.
     *
     * @return boolean true:galaxy
     */
    private static boolean isGalaxyDevice() {
        // Lower-casing with Locale.ENGLISH keeps the match independent of the device language, and
        // contains accepts any brand or manufacturer string that includes the word.
        return (Build.BRAND != null && Build.BRAND.toLowerCase(Locale.ENGLISH).contains(BRAND_SAMSUNG))
                ||
                (Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains(MANUFACTURER_SAMSUNG));
    }
}
