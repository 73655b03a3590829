/*
 * Sends HTTP requests to a camera host over Wi-Fi with HttpURLConnection and turns the replies
 * into raw bytes, Gson-parsed objects, streamed chunks for a listener, or a ThetaException built
 * from the JSON "error.code" field. Every path opens its connection through initHttpUrlConnection,
 * which checks the Wi-Fi state and may bind the socket to a Wi-Fi Network. connect, the upload
 * method and the live-preview method then add a digest Authorization header and send the body.
 * Host address, timeout, digest credentials, the last WWW-Authenticate challenge, the nonce
 * counter and the set of cancellable transfer keys are static, so all instances share them. A 401
 * reply stores the new challenge and throws, and only later requests carry credentials built from
 * it.
 */
package com.galvitro.thetalibrary.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.ble.BleConnector;
import com.galvitro.thetalibrary.ble.entity.BleConnectStatus;
import com.galvitro.thetalibrary.eventlistener.DataReceivingListener;
import com.galvitro.thetalibrary.eventlistener.FirmProgressListener;
import com.galvitro.thetalibrary.http.entity.Authorization;
import com.galvitro.thetalibrary.http.entity.GpsInfo;
import com.galvitro.thetalibrary.http.entity.RequestBody;
import com.galvitro.thetalibrary.http.entity.WWWAuthenticate;
import com.galvitro.thetalibrary.http.json.DateTimeZoneAdapter;
import com.galvitro.thetalibrary.http.json.GpsDateTimeZoneSerializer;
import com.galvitro.thetalibrary.http.reference.FirmWareCancel;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import timber.log.Timber;

/**
 * All mutable state lives in static fields, so creating a second instance with another host
 * changes the host every existing instance uses.
 */
public class ThetaConnector {
    public static final String HTTP_METHOD_GET = "GET";
    public static final String HTTP_METHOD_POST = "POST";
    public static final String HTTP_PROTOCOL = "http://";
    public static final String AP_MODE_HOST = "192.168.1.1";
    /**
     * Milliseconds; the starting value of timeout, applied to both connect and read timeouts.
     */
    public static final int DEFAULT_TIMEOUT = 15000;
    /**
     * Milliseconds; initHttpLivePreviewConnection overrides both timeouts with this after the
     * connection is opened.
     */
    public static final int LIVE_PREVIEW_TIMEOUT = 2000;
    private static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_JSON = "application/json";
    private static final String HTTP_HEADER_CONTENT_LENGTH = "Content-Length";
    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String ERROR = "error";
    private static final String CODE = "code";
    /**
     * Shared for parsing replies and for serializing request bodies in connect; Date and GpsInfo
     * values go through the registered adapters.
     */
    private static final Gson GSON = new GsonBuilder().
            registerTypeAdapter(Date.class, new DateTimeZoneAdapter()).
            registerTypeAdapter(GpsInfo.class, new GpsDateTimeZoneSerializer()).
            create();
    /**
     * Keys of streaming downloads that may continue. request adds the key before the first chunk,
     * cancelTransfer removes it, and the read loop checks it before delivering each chunk.
     */
    private static final Set<String> TRANSFER_IN_PROGRESS = new HashSet<String>();
    private static final String HTTP_HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";
    private static final String BRAND_SAMSUNG = "samsung";
    private static final String MANUFACTURER_SAMSUNG = "samsung";
    /**
     * Read each time initHttpUrlConnection opens a connection, so a change affects only
     * connections opened afterwards.
     */
    public static int timeout = DEFAULT_TIMEOUT;
    private static String hostAddress;
    /**
     * Held by connect and initHttpLivePreviewConnection around connect() and the body write.
     */
    private static Object lock = new Object();
    /**
     * Nonce count passed to Authorization. It is pre-incremented for each authenticated request,
     * so the first request after a challenge sends 1 and the next sends 2. connect resets it to 0
     * on any reply other than 401.
     */
    private static int authenticate_count = 0;

    /**
     * Last digest challenge, set by the three-argument setAuthInfo or by a 401 reply in connect.
     * An Authorization header is added only when this and both credentials are non-null.
     */
    private static WWWAuthenticate wwwAuthenticate = null;
    private static String digestUsername = null;
    private static String digestPassword = null;

    /**
     * Points every instance at AP_MODE_HOST.
     */
    public ThetaConnector() {
        hostAddress = AP_MODE_HOST;
    }

    /**
     * Replaces the host for every instance, not only this one.
     */
    public ThetaConnector(String hostAddress) {
        ThetaConnector.hostAddress = hostAddress;
    }

    /**
     * Keeps any stored challenge. Without one, no Authorization header is sent until a 401 reply
     * or the three-argument overload supplies it.
     */
    public static void setAuthInfo(String digestUsername, String digestPassword) {
        ThetaConnector.digestUsername = digestUsername;
        ThetaConnector.digestPassword = digestPassword;
    }

    /**
     * Parses the challenge header right away, so the next request can send an Authorization header
     * without first receiving a 401.
     */
    public static void setAuthInfo(String digestUsername, String digestPassword, String header) {
        ThetaConnector.digestUsername = digestUsername;
        ThetaConnector.digestPassword = digestPassword;
        wwwAuthenticate = new WWWAuthenticate(header);
    }

    /**
     * Streams the reply body to listener in chunks. getter is the key cancelTransfer uses to stop
     * this transfer.
     */
    public void httpRequest(Context context, String httpMethod, String requestUrl, RequestBody
            requestBody
            , DataReceivingListener
            listener, String getter) throws ThetaIOException, ThetaException {
        // Rejected before initHttpUrlConnection runs, so no connection is opened for a missing
        // listener.
        if (null == listener) {
            throw new ThetaIOException("listener is null.");
        }

        request(connect(context, httpMethod, requestUrl, requestBody), listener, getter);
    }

    /**
     * Checks the status, then reads the stream in 1024-byte pieces and hands each to the listener
     * as a fresh copy. The copy means the listener may keep the array while buf is reused. Every
     * exit removes getter from TRANSFER_IN_PROGRESS and closes the stream.
     */
    private void request(Response response, DataReceivingListener listener, String getter) throws
            ThetaIOException, ThetaException {
        int responseCode = response.getResponseCode();
        DataInputStream input = null;
        long contentLength = 0;
        long nowLength = 0;
        try {
            // A non-200 reply is read whole through getBody, which also closes the stream.
            if (HttpURLConnection.HTTP_OK != responseCode) {
                String contentType = response.getContentType();
                if (null != contentType && contentType.startsWith(APPLICATION_JSON)) {
                    String body = new String(response.getBody());

                    JsonObject json = GSON.fromJson(body, JsonObject.class);
                    JsonElement error = json.get(ERROR);
                    // Expects a JSON body shaped like {"error":{"code":...}}; that code string
                    // becomes the exception's code.
                    String code = error.getAsJsonObject().get(CODE).getAsString();
                    throw new ThetaException(code, body);
                }
                // Although JSON response content is expected, another specification is included.

                throw new ThetaException("Response code:" + responseCode);
            }

            input = response.getDataInputStream();
            contentLength = response.getContentLength();

            // Added before onStart, so a cancelTransfer call made inside onStart stops the
            // transfer before the first chunk is delivered.
            TRANSFER_IN_PROGRESS.add(getter);
            listener.onStart(contentLength);

            byte[] buf = new byte[1024];
            int size;
            // read returns up to 1024 bytes and -1 at end of stream, which ends the loop.
            while (-1 != (size = input.read(buf))) {
                // A cancelled transfer gets onCancelled and no onComplete, and no chunk is
                // delivered after the key disappears.
                if (TRANSFER_IN_PROGRESS.contains(getter) == false) {
                    listener.onCancelled();
                    return;
                }
                listener.onDataReceive(Arrays.copyOfRange(buf, 0, size));
                nowLength += size;
            }
            listener.onComplete();
        } catch (IOException e) {
            // A read failure after the expected byte count has arrived counts as success. With
            // Content-Length 5000, a failure at 5000 bytes read calls onComplete, while one at
            // 3072 calls onException and throws.
            if (nowLength != contentLength) {
                listener.onException(e);
                throw new ThetaIOException("data read error");
            }
            listener.onComplete();
        } finally {
            // Removing the key here lets the same getter start a new transfer later.
            TRANSFER_IN_PROGRESS.remove(getter);
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    Timber.e(e, "close error");
                }
            }
        }
    }

    /**
     * Same path as the byte-array overload, then parses the body as clazz.
     */
    public <T> T httpRequest(Context context, String httpMethod, String requestUrl, RequestBody
            requestBody, Class<T> clazz) throws ThetaException, ThetaIOException {

        Response response = connect(context, httpMethod, requestUrl, requestBody);
        return request(response, clazz);
    }

    private <T> T request(Response response, Class<T> clazz) throws ThetaException, ThetaIOException {
        try {

            // Runs the status check first, so an error reply throws before any parsing.
            byte[] buf = request(response);
            String body = new String(buf, CHARSET_UTF8);
            // The body is still fully read and the status checked; only the parsed value is
            // skipped.
            if (null == clazz || Void.class == clazz) {
                return (T) null;
            }

            // Gson returns null for an empty body.
            return GSON.fromJson(body, clazz);
        } catch (UnsupportedEncodingException e) {
            throw new ThetaIOException(e.getMessage(), e);
        }
    }

    public byte[] httpRequest(Context context, String httpMethod, String requestUrl, RequestBody
            requestBody) throws ThetaIOException, ThetaException {
        Response response = connect(context, httpMethod, requestUrl, requestBody);
        return request(response);
    }

    /**
     * Reads the whole body before looking at the status, so the stream is consumed and closed on
     * both success and error.
     */
    private byte[] request(Response response) throws ThetaIOException, ThetaException {
        int responseCode = response.getResponseCode();
        byte[] buf = response.getBody();

        StackTraceElement currentElem = new Throwable().getStackTrace()[0];
        final String caller = currentElem.getClassName() + "#" + currentElem.getMethodName();

        try {
            // Decoded as UTF-8 for logging and error parsing; the raw bytes are what is returned.
            String body = new String(buf, CHARSET_UTF8);
            Timber.d(body);
            Timber.d("$$$$$$$$$$$$$$$$$$$$");

            // A JSON error reply yields a ThetaException carrying its code and body. Any other
            // content type yields one whose message holds the status and content type.
            if (HttpURLConnection.HTTP_OK != responseCode) {
                String contentType = response.getContentType();
                if (null != contentType && contentType.startsWith(APPLICATION_JSON)) {
                    JsonObject json = GSON.fromJson(body, JsonObject.class);
                    JsonElement error = json.get(ERROR);
                    String code = error.getAsJsonObject().get(CODE).getAsString();
                    throw new ThetaException(code, body);
                } else {
                    // Although JSON response content is expected, another specification is included.
                    throw new ThetaException(responseCode + " Invalid Content-Type:" + contentType);
                }
            }
            return buf;
        } catch (UnsupportedEncodingException e) {
            throw new ThetaIOException(e.getMessage(), e);
        }
    }

    /**
     * Uploads the file named paramName inside directory file as one multipart/form-data part
     * called "firmware". It returns the reply body on 200, returns null if cancel is set partway,
     * and throws ThetaException with the JSON error code otherwise.
     */
    public String request(Context context, String baseUrl, File file, String paramName, FirmProgressListener listener, String option, FirmWareCancel cancel, boolean isHotspot) throws ThetaIOException, ThetaException {
        DataOutputStream writer = null;
        FileInputStream fileInputStream = null;
        // A random UUID string (36 characters) serves as the multipart boundary.
        String boundary = UUID.randomUUID().toString();

        try {
            // make connection
            final HttpURLConnection urlConnection = initHttpUrlConnection(context, baseUrl);

            // Built for POST with baseUrl as the digest URI, incrementing the shared nonce counter
            // like connect does.
            if (wwwAuthenticate != null && digestUsername != null && digestPassword != null) {
                String responce = new Authorization(wwwAuthenticate, HTTP_METHOD_POST,
                        baseUrl, digestUsername, digestPassword, ++authenticate_count
                ).getResponse();
                urlConnection.setRequestProperty("Authorization", responce);
            }
            // Allow Inputs & Outputs
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);

            File uploadLargeFile = new File(file, paramName);

            // Progress starts from the file size in bytes, cast to int, and onProgress later
            // reports the running total in the same units.
            listener.onStart((int) uploadLargeFile.length()); //progress Initial Value

            fileInputStream = new FileInputStream(uploadLargeFile);

            // 3 KB per write in both transfer modes.
            int bufferSize = 3 * 1024;
            byte[] buf = new byte[bufferSize];

            urlConnection.setRequestMethod(HTTP_METHOD_POST);
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            String ContentType = "multipart/form-data; boundary=" + boundary;
            // The charset parameter is appended only outside hotspot mode.
            if (!isHotspot) {
                ContentType += "; charaset=UTF-8";
            }
            urlConnection.setRequestProperty(HTTP_HEADER_CONTENT_TYPE, ContentType);

            StringBuilder partBuilder = new StringBuilder();
            partBuilder.append("--" + boundary + "\r\n");
            partBuilder.append("Content-Disposition: form-data; name=\"firmware\"; filename=\"" +
                    paramName + "\"" + "\r\n");
            partBuilder.append("Content-Type: application/octet-stream\r\n");
            partBuilder.append("Content-Transfer-Encoding: binary\r\n");
            partBuilder.append("\r\n");

            StringBuilder endBuilder = new StringBuilder();
            endBuilder.append("\r\n");
            endBuilder.append("--" + boundary + "\r\n");

            // Hotspot mode declares the exact body length up front: file size, plus the opening
            // part header bytes, plus the closing text. The closing text is "\r\n--" + boundary +
            // "\r\n", or 42 bytes. A 1,000,000-byte file with a 190-byte header gives 1,000,232.
            // Otherwise the body is sent chunked, where 0 asks HttpURLConnection for its default
            // chunk size.
            if (isHotspot) {
                long bufSize = uploadLargeFile.length();
                bufSize += partBuilder.toString().getBytes().length;
                bufSize += endBuilder.toString().getBytes().length;

                urlConnection.setFixedLengthStreamingMode((int) bufSize);
            } else {
                urlConnection.setChunkedStreamingMode(0);
            }

            writer = new DataOutputStream(
                    urlConnection.getOutputStream());

            // writeBytes writes the low byte of each char, which matches the byte counts above for
            // ASCII text.
            writer.writeBytes(partBuilder.toString());
            int nTotalSize = 0;
            if (isHotspot) {
                // Hotspot mode sizes each read from available(), capped at bufferSize.
                int bytesAvailable = fileInputStream.available();
                int bufferAvailable = Math.min(bytesAvailable, bufferSize);
                byte[] fileBuf = new byte[bufferAvailable];
                int bytesRead = fileInputStream.read(fileBuf, 0,
                        bufferAvailable);
                // When available() reaches 0, the next read asks for 0 bytes and returns 0, which
                // ends the loop just as end of file does.
                while (bytesRead > 0) {
                    // Checked before each write. Returning null leaves the multipart body
                    // unfinished, and the finally block closes the writer and the file.
                    if (cancel.isCancelFlg()) {
                        return null;
                    }
                    // Write.
                    writer.write(fileBuf, 0, bufferAvailable);
                    // Get data to write in next data.
                    bytesAvailable = fileInputStream.available();
                    bufferAvailable = Math
                            .min(bytesAvailable, bufferSize);
                    nTotalSize += bytesRead;
                    listener.onProgress(nTotalSize);
                    bytesRead = fileInputStream.read(fileBuf, 0,
                            bufferAvailable);
                }
            } else {
                int bytesRead = 0;
                // Reads up to 3 KB at a time until read returns -1.
                while ((bytesRead = fileInputStream.read(buf, 0, buf.length)) > 0) {
                    if (cancel.isCancelFlg()) {
                        return null;
                    }
                    writer.write(buf, 0, bytesRead);
                    nTotalSize += bytesRead;
                    listener.onProgress(nTotalSize);
                }
            }

            // add the end string for POST data
            writer.writeBytes(endBuilder.toString());

            // Waits for the camera's reply once the whole body has been written.
            int responseCode = urlConnection.getResponseCode();
            String urlString = "";

            // The success body is read in full, sized by Content-Length, and decoded as UTF-8.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                DataInputStream inputStream = new DataInputStream(urlConnection.getInputStream());
                String contentType = urlConnection.getContentType();
                String headerField = urlConnection.getHeaderField(HTTP_HEADER_CONTENT_LENGTH);
                // This path needs Content-Length in both the success and the error branch. Without
                // the header the connection is dropped and a ThetaIOException is thrown.
                long contentLength = parseContentLength(urlConnection, headerField);

                Response response = new Response(responseCode, contentType, contentLength, inputStream);

                byte[] readBuf = response.getBody();

                urlString = new String(readBuf, CHARSET_UTF8);
            } else {
                // The error body must be JSON with error.code; that code becomes the
                // ThetaException's code.
                DataInputStream errorStream = new DataInputStream(urlConnection.getErrorStream());
                String contentType = urlConnection.getContentType();
                String headerField = urlConnection.getHeaderField(HTTP_HEADER_CONTENT_LENGTH);
                long contentLength = parseContentLength(urlConnection, headerField);
                Response response = new Response(
                        responseCode, contentType, contentLength, errorStream);

                byte[] body = response.getBody();
                String errorBody = new String(body, CHARSET_UTF8);
                JsonObject json = GSON.fromJson(errorBody, JsonObject.class);
                JsonElement error = json.get(ERROR).getAsJsonObject().get(CODE);
                String code = error.getAsString();
                throw new ThetaException(code, errorBody);
            }
            return urlString;

        } catch (IOException e) {
            // Only I/O failures are wrapped here; the ThetaException from the error branch passes
            // through unchanged.
            throw new ThetaIOException(e.getMessage(), e);
        } finally {
            if (null != writer) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // ignore
                }
            }

            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Removing the key makes the streaming loop in request stop at its next chunk. request adds
     * the key afresh when streaming starts, so a call made before then has no lasting effect.
     */
    public void cancelTransfer(String getter) {
        TRANSFER_IN_PROGRESS.remove(getter);
    }


    /**
     * Passes 0 for the extra parameter.
     */
    private Response connect(Context context, String httpMethod, String requestUrl, RequestBody
            requestBody) throws ThetaIOException, ThetaException {
        return connect(context, httpMethod, requestUrl, requestBody, 0);
    }

    /**
     * Opens the connection, sets the JSON content type and method, adds digest authorization, and
     * sends any body while holding lock. It returns a Response wrapping either the input stream
     * (200) or the error stream (other non-401 codes). That Response owns the stream, and the
     * caller must read it through getBody or getDataInputStream.
     */
    private Response connect(Context context, String httpMethod, String requestUrl, RequestBody requestBody, int responsTimeOut) throws ThetaIOException, ThetaException {
        final HttpURLConnection urlConnection = initHttpUrlConnection(context, requestUrl);

        try {
            urlConnection.setRequestProperty(HTTP_HEADER_CONTENT_TYPE, APPLICATION_JSON + ";charset=" + CHARSET_UTF8.toLowerCase());

            urlConnection.setRequestMethod(httpMethod);
            // The digest is computed over the request path only, not the full URL, with the
            // counter incremented before use.
            if (wwwAuthenticate != null && digestUsername != null && digestPassword != null) {
                String responce = new Authorization(wwwAuthenticate, httpMethod,
                        requestUrl, digestUsername, digestPassword, ++authenticate_count
                ).getResponse();
                urlConnection.setRequestProperty("Authorization", responce);
            }
        } catch (ProtocolException e) {
            throw new ThetaIOException("Protocol was not carried out.", e);
        }

        StackTraceElement currentElem = new Throwable().getStackTrace()[0];
        final String caller = currentElem.getClassName() + "#" + currentElem.getMethodName();
        Timber.d("######Request######");
        Timber.d("%s: %s%s", httpMethod, hostAddress, requestUrl);
        Timber.d("###################");

        DataInputStream input;
        InputStream inputStream = null;
        try {
            // Keeps the connect and body write of one request from interleaving with those of
            // another request through this class.
            synchronized (lock) {
                urlConnection.connect();

                // Serialized with the shared GSON adapters; a null body means nothing is written.
                if (null != requestBody) {
                    final String body = GSON.toJson(requestBody);
                    Timber.d(body);

                    BufferedWriter writer = null;
                    try {
                        writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(),
                                "UTF-8"));
                        writer.write(body);
                        writer.flush();
                    } catch (IOException e) {
                        throw new ThetaIOException(e.getMessage(), e);
                    } finally {
                        if (null != writer) {
                            writer.close();
                        }
                    }
                }
            }

            Timber.d("$$$$$$Response$$$$$$");
            // getResponseCode blocks until the reply status arrives or the read timeout expires.
            int responseCode = urlConnection.getResponseCode();
            Timber.d(String.valueOf(responseCode));
            String contentType = urlConnection.getContentType();
            String headerField = urlConnection.getHeaderField(HTTP_HEADER_CONTENT_LENGTH);
            long contentLength = -1;
            // A reply whose Content-Length header is absent or not a number drops the connection
            // and fails with a ThetaIOException.
            contentLength = parseContentLength(urlConnection, headerField);
            Timber.d("contentLength = %d", contentLength);
            // A successful reply resets the nonce counter, so the next authenticated request
            // starts again at 1.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                inputStream = urlConnection.getInputStream();
                authenticate_count = 0;
            } else if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode){
                headerField = urlConnection.getHeaderField(HTTP_HEADER_WWW_AUTHENTICATE);
                wwwAuthenticate = new WWWAuthenticate(headerField);
                urlConnection.disconnect();
                throw new ThetaException(ThetaException.STATUS_AUTHENTICATION_ERROR, "authenticate error", headerField);
            } else {
                // Other statuses return the error stream for request to parse, and they also reset
                // the counter.
                inputStream = urlConnection.getErrorStream();
                authenticate_count = 0;
            }
            input = new DataInputStream(inputStream);
            return new Response(responseCode, contentType, contentLength, input);
        } catch (IOException e) {
            // On any I/O failure the stream is closed and the connection dropped before the
            // exception is wrapped.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    // ignore
                }
            }
            if (null != urlConnection) {
                urlConnection.disconnect();
            }
            throw new ThetaIOException(e.getMessage(), e);
        }
    }

    /**
     * Opens a POST for a continuous preview stream with 2-second timeouts and an explicit
     * Content-Length. On 200 it returns the live connection, and the caller then reads and closes
     * it. Otherwise it reads the JSON error and throws ThetaException with its code.
     */
    public HttpURLConnection initHttpLivePreviewConnection(Context context, String requestUrl,
                                                           RequestBody requestBody) throws ThetaException, ThetaIOException {
        final HttpURLConnection urlConnection = initHttpUrlConnection(context, requestUrl);

        try {
            urlConnection.setRequestProperty(HTTP_HEADER_CONTENT_TYPE, APPLICATION_JSON + ";charset=" + CHARSET_UTF8.toLowerCase());
            urlConnection.setRequestMethod(HTTP_METHOD_POST);
            // Replaces the timeout values initHttpUrlConnection applied.
            urlConnection.setConnectTimeout(LIVE_PREVIEW_TIMEOUT);
            urlConnection.setReadTimeout(LIVE_PREVIEW_TIMEOUT);
            // Uses POST and requestUrl as the digest input and bumps the shared counter like
            // connect.
            if (wwwAuthenticate != null && digestUsername != null && digestPassword != null) {
                String responce = new Authorization(wwwAuthenticate, HTTP_METHOD_POST,
                        requestUrl, digestUsername, digestPassword, ++authenticate_count
                ).getResponse();
                urlConnection.setRequestProperty("Authorization", responce);
            }
        } catch (ProtocolException e) {
            throw new ThetaIOException("Protocol was not carried out.", e);
        }

        StringBuilder builder = new StringBuilder();
        // Serialized with a plain Gson instance, so the Date and GpsInfo adapters registered on
        // GSON do not apply to the body sent here.
        final String body = new Gson().toJson(requestBody);
        builder.append(body);

        try {
            // Header value is the UTF-8 byte count. A 30-character ASCII body gives "30", and each
            // non-ASCII character adds 2 to 4 bytes.
            urlConnection.setRequestProperty(HTTP_HEADER_CONTENT_LENGTH,
                    String.valueOf(builder.toString().getBytes(CHARSET_UTF8).length));
        } catch (UnsupportedEncodingException e) {
            throw new ThetaIOException("", e);
        }

        StackTraceElement currentElem = new Throwable().getStackTrace()[0];
        final String caller = currentElem.getClassName() + "#" + currentElem.getMethodName();
        Timber.d("######Request######");
        Timber.d(GSON.toJson(requestBody));

        try {
            // getOutputStream opens the connection implicitly, so the body is written before the
            // locked block runs.
            DataOutputStream out = new DataOutputStream(
                    urlConnection.getOutputStream());
            out.writeBytes(builder.toString());

            synchronized (lock) {
                urlConnection.connect();

                // On success the connection is handed back open, and the caller reads the stream
                // and disconnects.
                if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
                    return urlConnection;
                }

                DataInputStream inputStream = new DataInputStream(urlConnection.getErrorStream());
                int responseCode = urlConnection.getResponseCode();
                Timber.d(String.valueOf(responseCode));
                String contentType = urlConnection.getContentType();
                String strContentLength = urlConnection.getHeaderField(HTTP_HEADER_CONTENT_LENGTH);
                long contentLength = parseContentLength(urlConnection, strContentLength);

                Response response = new Response(responseCode, contentType, contentLength,
                        inputStream);

                byte[] responseBody = response.getBody();
                String errorBody = new String(responseBody, CHARSET_UTF8);
                JsonObject json = GSON.fromJson(errorBody, JsonObject.class);
                JsonElement error = json.get(ERROR).getAsJsonObject().get(CODE);
                String code = error.getAsString();
                throw new ThetaException(code, errorBody);
            }
        } catch (IOException e) {
            throw new ThetaIOException("Failed open connection.", e);
        }
    }

    private HttpURLConnection initHttpUrlConnection(Context context, String requestUrl) throws ThetaIOException {
        try {
            final boolean connected;
            if (null != context) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                int state = wifiManager.getWifiState();
                if (WifiManager.WIFI_STATE_ENABLED == state) { // WIFI is ON.
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String SSID = wifiInfo.getSSID();
                    // An SSID that is null, "0x" or empty is treated as not connected and leads to
                    // the exception below.
                    if (null != SSID && false == SSID.equals("0x") && false == SSID.equals("")) { // connected.

                        // Android reports UTF-8 SSIDs wrapped in double quotes, so they are
                        // stripped before the emptiness check.
                        String reSsid = SSID.replace("\"", "");

                        if (null != reSsid && !reSsid.isEmpty()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                    && !this.isGalaxyDevice()) {
                                // Galaxy devices are not bound to a specific Network
                                final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                // Only the first Wi-Fi network found is used. If none is found,
                                // the code falls through to the default-route connection below.
                                for (Network network : manager.getAllNetworks()) {
                                    if (manager.getNetworkCapabilities(network).hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                        HttpURLConnection urlConnection = (HttpURLConnection) network.openConnection(new URL(HTTP_PROTOCOL + hostAddress + requestUrl));
                                        urlConnection.setConnectTimeout(timeout);
                                        urlConnection.setReadTimeout(timeout);
                                        return urlConnection;
                                    }
                                }
                            }
                        }
                        // Reached when no Wi-Fi Network was bound, so the default route is used.
                        connected = true;
                    } else {
                        connected = false;
                    }
                } else {
                    connected = false;
                }
            } else {
                connected = false;
                // Without a context there is no Wi-Fi check, so the request fails after any BLE
                // scan is stopped.
                if (BleConnector.getBleConnectStatus() == BleConnectStatus.SCANNING) {
                    BleConnector.disconnect();
                }
            }
            if (connected) {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(HTTP_PROTOCOL + hostAddress + requestUrl).openConnection();
                urlConnection.setConnectTimeout(timeout);
                urlConnection.setReadTimeout(timeout);
                return urlConnection;
            } else {
                throw new ThetaIOException("Not connected to RICOH THETA.");
            }
        } catch (IOException e) {
            throw new ThetaIOException(e.getMessage(), e);
        }
    }

    /**
     * Reads the Content-Length header's value. A reply whose header is absent or not a number drops
     * the connection and fails with a ThetaIOException.
     */
    private static long parseContentLength(HttpURLConnection urlConnection, String headerField)
            throws ThetaIOException {
        // A missing header reaches parseLong as null and also throws NumberFormatException. A
        // negative value such as "-1" parses and is rejected later by getBody.
        try {
            return Long.parseLong(headerField);
        } catch (NumberFormatException e) {
            urlConnection.disconnect();
            throw new ThetaIOException("invalid content length: " + headerField);
        }
    }

    /**
     * Case-insensitive substring match on Build.BRAND, then on Build.MANUFACTURER. Locale.ENGLISH
     * keeps lowercasing independent of the device language.
     */
    private boolean isGalaxyDevice() {
        if (null != Build.BRAND
                && Build.BRAND.toLowerCase(Locale.ENGLISH).contains(BRAND_SAMSUNG)) {
            return true;
        }
        return null != Build.MANUFACTURER
                && Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains(MANUFACTURER_SAMSUNG);
    }


    /**
     * Carries the status, content type, Content-Length and body stream of one reply. getBody
     * consumes, closes and drops the stream, so the body can be read only once.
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

        public int getResponseCode() {
            return responseCode;
        }
        public String getContentType() {
            return contentType;
        }

        public long getContentLength() {
            return contentLength;
        }

        public DataInputStream getDataInputStream() {
            return dataInputStream;
        }

        /**
         * Reads exactly contentLength bytes in 8 KB chunks, stopping early if the stream ends. A
         * count of 20000 reads 8192, 8192, then 3616 bytes. A count of 0 returns an empty array.
         * Negative counts and counts above Integer.MAX_VALUE throw, because the result must fit in
         * one array.
         */
        public byte[] getBody() throws ThetaIOException {
            final long count = getContentLength();
            try {
                if (count < 0 || count > Integer.MAX_VALUE) {
                    throw new ThetaIOException("invalid content length: " + count);
                }
                final byte[] chunk = new byte[8192];
                // Starts with a buffer no larger than one chunk and lets ByteArrayOutputStream
                // grow as needed.
                final ByteArrayOutputStream body = new ByteArrayOutputStream((int) Math.min(count, chunk.length));
                long pos = 0;
                while (pos < count) {
                    final int readSize = (int) Math.min(chunk.length, count - pos);
                    int length;
                    try {
                        length = dataInputStream.read(chunk, 0, readSize);
                    } catch (IOException e) {
                        throw new ThetaIOException("failed getting body", e);
                    }
                    // End of stream before contentLength bytes returns the shorter body instead of
                    // failing.
                    if (length < 0) {
                        break;
                    }
                    body.write(chunk, 0, length);
                    pos += length;
                }
                return body.toByteArray();
            } finally {
                if (null != dataInputStream) {
                    try {
                        dataInputStream.close();
                    } catch (IOException e) {
                        // ignore
                    }

                }
                // Cleared so the closed stream is not handed out again through getDataInputStream.
                dataInputStream = null;
            }
        }
    }
}
