/*
 * Wraps the app's HTTPS calls to its own web API and firmware server as static methods that share
 * only constants and one Gson instance. Each request method builds a URL from string resources and
 * gets an unconnected HttpsURLConnection through httpConnect, newAPIConnection or equivalent
 * inline steps. It then sets an authorization header: a social-network token, a Twitter OAuth Echo
 * pair, or an APE signature from Signature.generate. It connects, checks the status and maps the
 * JSON body onto entity objects. Every rejected status goes through throwThetaApiException.
 * Firmware methods use a separate connection factory with timeouts and write downloads to
 * app-private storage.
 */
package com.galvitro.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import cn.galvitro.R;
import cn.galvitro.ThetaApplication;
import com.galvitro.activity.ThetaBaseActivity;
import com.galvitro.api.entity.AccessTokenInCredential;
import com.galvitro.api.entity.CreatePostResult;
import com.galvitro.api.entity.Credentials;
import com.galvitro.api.entity.EditMedia;
import com.galvitro.api.entity.InitiateSphericalphotoUploadResult;
import com.galvitro.api.entity.PostUsersBody;
import com.galvitro.api.entity.UserSession;
import com.galvitro.api.util.Signature;
import com.galvitro.api.util.TwitterUtil;
import com.galvitro.entity.News;
import com.galvitro.thetalibrary.eventlistener.FirmProgressListener;
import com.galvitro.thetalibrary.http.reference.FirmWareCancel;
import com.galvitro.util.RSSUtil;
import com.galvitro.util.WifiController;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

import twitter4j.auth.AccessToken;

public class ThetaApiConnector {

    /**
     * Public value callers can pass as the with argument of signIn or createPost.
     */
    public static final String WITH_FACEBOOK = "facebook";

    /**
     * System property key that inputStreamToString uses to append the platform line separator
     * after each line it reads.
     */
    private static final String PROPERTY_LINE_SEPARATOR = "line.separator";

    /**
     * Charset used for URL-encoding in generateUrl and for decoding response bodies in
     * inputStreamToString.
     */
    private static final String CHARSET_UTF8 = "UTF-8";

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_PUT = "PUT";

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_ACCEPT = "Accept";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_USER_AGENT = "User-Agent";
    private static final String HEADER_HOST = "Host";
    /**
     * Despite the HEADER_ prefix, this holds the value sent in the X-Auth-Service-Provider header
     * by the Twitter variants of signUp and postAccessToken.
     */
    private static final String HEADER_X_AUTH_SERVICE_PROVIDER = "http://twitter.com/";

    private static final String HEADERVALUE_ACCEPT_APPLICATION_JSON = "application/json";
    private static final String HEADERVALUE_CONTENT_TYPE_JSON_UTF8 = "application/json; charset=utf-8";
    /**
     * %s receives the raw Facebook access token, so token abc gives the header value OAuthToken
     * facebook:abc.
     */
    private static final String HEADERVALUE_FACEBOOK_ACCESS_TOKEN_AUTHORIZATION_FORMAT = "OAuthToken facebook:%s";
    private static final String HEADERVALUE_WEIBO_ACCESS_TOKEN_AUTHORIZATION_FORMAT = "OAuthToken weibo:%s";
    /**
     * The trailing space is needed because setUserAgent appends the installed versionName directly
     * after it.
     */
    private static final String HEADERVALUE_USER_AGENT = "THETA for Android ";
    /**
     * Scheme given to the URL constructor in newAPIConnection, which takes a bare host, unlike
     * getApiUrl, which concatenates a protocol resource.
     */
    private static final String URI_API_SCHEME = "https";

    /**
     * Paths appended to getApiUrl, except URI_SIGN_IN, which is appended to getWebUrl and opened
     * in a browser.
     */
    private static final String URI_USER_SESSION = "/user/session";
    private static final String URI_SIGN_IN = "/sign_in";
    private static final String URI_SIGN_UP = "/users";
    private static final String URI_ACCESS_TOKEN = "/access_token";
    private static final String URI_SPHERICALPHOTOS = "/sphericalphotos";
    private static final String URI_POSTS = "/posts";

    /**
     * error and code form the nested error.code pair that throwThetaApiException extracts from
     * error bodies.
     */
    private static final String BODY_FIELD_ERROR = "error";
    private static final String BODY_FIELD_CODE = "code";
    private static final String BODY_FIELD_SESSION_ID = "session_id";
    private static final String BODY_FIELD_NONCE = "nonce";
    private static final String BODY_FIELD_ACCESS_KEY_ID = "access_key_id";
    private static final String BODY_FIELD_SECRET_ACCESS_KEY = "secret_access_key";
    private static final String BODY_FIELD_EXPIRES_DATE = "expires_date";
    private static final String BODY_FIELD_SESSION_TOKEN = "session_token";
    private static final String BODY_FIELD_EXPIRATION = "expiration";
    private static final String BODY_FIELD_CREDENTIALS = "credentials";
    private static final String BODY_FIELD_EDIT_MEDIA = "edit-media";
    private static final String BODY_FIELD_EQUIRECTANGULAR = "equirectangular";
    private static final String BODY_FIELD_REQUIRED = "required";
    private static final String BODY_FIELD_URI = "uri";
    private static final String BODY_FIELD_METADATA = "metadata";
    private static final String BODY_FIELD_EDIT = "edit";
    private static final String BODY_FIELD_ID = "id";
    private static final String BODY_FIELD_SPHERE_ID = "sphere_id";
    private static final String BODY_FIELD_SOURCE = "source";
    private static final String BODY_FIELD_NOTE = "note";
    private static final String BODY_FIELD_PRIVACY = "privacy";
    private static final String BODY_FIELD_SPHERE_URI = "sphere_uri";
    private static final String BODY_FIELD_THUMBNAIL_URI = "thumbnail_uri";

    /**
     * Query parameter names that signIn and createPost put into the map passed to generateUrl.
     */
    private static final String PARAM_SESSION_ID = "session_id";
    private static final String PARAM_WITH = "with";
    private static final String PARAM_CALLBACK_URL = "callback_url";
    private static final String PARAM_TWITTER_LOGIN_BUTTON_URL = "twitter_login_button_url";

    /**
     * Protocol name for the SSLContext created in ignoreValidateCertification.
     */
    private static final String SECURITY_PROTOCOL = "TLS";

    /**
     * Gson instances are thread-safe, so one is shared by every call. The naming policy maps a
     * Java field such as accessKeyId to a JSON member such as access_key_id, which lets entities
     * like PostUsersBody and AccessTokenInCredential use camel case.
     */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    /**
     * Immutable empty map used by the two-argument newAPIConnection, so httpConnect adds no extra
     * headers.
     */
    private static final Map<String, String> EMPTY_HEADERS = Collections.emptyMap();
    /**
     * API hosts for which willIgnoreValidateCertification returns true, matched by exact string
     * equality against the server_apihost resource.
     */
    private static final List<String> API_HOST_INTEGRATION = Collections.singletonList("api.integration.example");

    private static String getApiUrl() {
        String protocol = ThetaApplication.getInstance().getString(R.string.server_protocol);
        String apiHost = ThetaApplication.getInstance().getString(R.string.server_apihost);
        return protocol + apiHost;
    }

    /**
     * Same concatenation as getApiUrl but with the web host; used for the browser sign-in page and
     * the news feed.
     */
    private static String getWebUrl() {
        String protocol = ThetaApplication.getInstance().getString(R.string.server_protocol);
        String webHost = ThetaApplication.getInstance().getString(R.string.server_webhost);
        return protocol + webHost;
    }

    /**
     * Returns the raw UTM string resource. Callers append it directly to a URL and splitQuery
     * strips one leading question mark, so it is expected to start with ? and hold key=value pairs
     * joined by &.
     */
    private static String getParamUtm() {
        return ThetaApplication.getInstance().getString(R.string.param_utm_source_and_medium);
    }

    /**
     * Registers a user authenticated by a Facebook access token. It returns normally only on 200
     * or 201; every other status becomes a ThetaApiException through throwThetaApiException.
     */
    public static void signUp(String accessToken, String name) throws ThetaApiException {
        HttpsURLConnection conn = null;
        try {
            Map<String, String> headers = new HashMap<>();
            URL url = new URL(getApiUrl() + URI_SIGN_UP + getParamUtm());
            headers.put(HEADER_HOST, url.getHost());
            headers.put(HEADER_CONTENT_TYPE, HEADERVALUE_CONTENT_TYPE_JSON_UTF8);
            headers.put(HEADER_AUTHORIZATION, String.format(HEADERVALUE_FACEBOOK_ACCESS_TOKEN_AUTHORIZATION_FORMAT, accessToken));
            conn = httpConnect(METHOD_POST, headers, url);
            // Locale.toString gives forms like en_US and time zone IDs look like Europe/Berlin;
            // both go into the body together with the name.
            String language = Locale.getDefault().toString();
            String timezone = TimeZone.getDefault().getID();
            PostUsersBody body = new PostUsersBody(name, language, timezone);
            String json = GSON.toJson(body);

            // The body is written after connect, and the stream is closed before the status is
            // read, because getResponseCode waits for the whole request to be sent.
            conn.connect();
            PrintStream out = new PrintStream(conn.getOutputStream());
            out.print(json);
            out.close();

            int status_code = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK != status_code && HttpURLConnection.HTTP_CREATED != status_code) {
                throwThetaApiException(status_code, conn.getErrorStream());
            }

        } catch (KeyManagementException e) {
            // Failures to build the TLS context surface as unchecked RuntimeException, not
            // ThetaApiException, so callers that catch only ThetaApiException will not see them.
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (ThetaApiException e) {
            // Rethrown as is, keeping the status and error code set by throwThetaApiException.
            throw e;
        } catch (IOException e) {
            // Network and stream errors are wrapped, so every request failure except TLS setup
            // reaches callers as ThetaApiException.
            throw new ThetaApiException(e);
        } finally {
            // conn stays null if building the URL or headers threw, hence the check before
            // disconnect.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Twitter variant of signUp. Instead of Authorization it sends an OAuth Echo pair:
     * X-Auth-Service-Provider names the verifying service, and X-Verify-Credentials-Authorization
     * holds a header built from the app's consumer key and secret and the user's token and secret.
     */
    public static void signUp(AccessToken accessToken, String name) throws ThetaApiException {
        HttpsURLConnection conn = null;
        try {
            Map<String, String> headers = new HashMap<>();
            URL url = new URL(getApiUrl() + URI_SIGN_UP + getParamUtm());
            headers.put(HEADER_HOST, url.getHost());
            headers.put(HEADER_CONTENT_TYPE, HEADERVALUE_CONTENT_TYPE_JSON_UTF8);
            headers.put("X-Auth-Service-Provider", HEADER_X_AUTH_SERVICE_PROVIDER);

            ThetaApplication thetaApplication = ThetaApplication.getInstance();
            String oAuthEcho = TwitterUtil.createOAuthEchoHeader(
                    thetaApplication.getString(R.string.twitter_consumer_key),
                    thetaApplication.getString(R.string.twitter_consumer_secret),
                    accessToken.getToken(),
                    accessToken.getTokenSecret());
            headers.put("X-Verify-Credentials-Authorization", oAuthEcho);

            conn = httpConnect(METHOD_POST, headers, url);
            String language = Locale.getDefault().toString();
            String timezone = TimeZone.getDefault().getID();
            PostUsersBody body = new PostUsersBody(name, language, timezone);
            String json = GSON.toJson(body);

            conn.connect();
            PrintStream out = new PrintStream(conn.getOutputStream());
            out.print(json);
            out.close();

            int status_code = conn.getResponseCode();
            // Same success rule as the Facebook variant: 200 or 201.
            if (HttpURLConnection.HTTP_OK != status_code && HttpURLConnection.HTTP_CREATED != status_code) {
                throwThetaApiException(status_code, conn.getErrorStream());
            }

        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (ThetaApiException e) {
            throw e;
        } catch (IOException e) {
            throw new ThetaApiException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Weibo variant of signUp. It matches the Facebook one except that the token comes from the
     * Weibo library's AccessToken and the Authorization value uses the weibo prefix.
     */
    public static void signUp(com.galvitro.weibolibrary.http.AccessToken accessToken, String name) throws ThetaApiException {
        HttpsURLConnection conn = null;
        try {
            Map<String, String> headers = new HashMap<>();
            URL url = new URL(getApiUrl() + URI_SIGN_UP + getParamUtm());
            headers.put(HEADER_HOST, url.getHost());
            headers.put(HEADER_CONTENT_TYPE, HEADERVALUE_CONTENT_TYPE_JSON_UTF8);
            headers.put(HEADER_AUTHORIZATION, String.format(HEADERVALUE_WEIBO_ACCESS_TOKEN_AUTHORIZATION_FORMAT, accessToken.getAccessToken()));
            conn = httpConnect(METHOD_POST, headers, url);

            String language = Locale.getDefault().toString();
            String timezone = TimeZone.getDefault().getID();
            PostUsersBody body = new PostUsersBody(name, language, timezone);
            String json = GSON.toJson(body);

            conn.connect();
            PrintStream out = new PrintStream(conn.getOutputStream());
            out.print(json);
            out.close();

            int status_code = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK != status_code && HttpURLConnection.HTTP_CREATED != status_code) {
                throwThetaApiException(status_code, conn.getErrorStream());
            }

        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (ThetaApiException e) {
            throw e;
        } catch (IOException e) {
            throw new ThetaApiException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Requests a new session without any Authorization header and returns its session_id and
     * nonce. The session id is the kind of value signIn takes as sessionId.
     */
    public static UserSession getUserSession() throws ThetaApiException {
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(getApiUrl() + URI_USER_SESSION);
            conn = (HttpsURLConnection) url.openConnection();
            // setSSLSocketFactory only works before the connection is made, so the
            // integration-host override is applied first.
            if (willIgnoreValidateCertification()) {
                ignoreValidateCertification(conn);
            }
            conn.setRequestMethod(METHOD_GET);
            // Fails with ThetaApiException if the app's package info cannot be read.
            setUserAgent(conn);
            conn.setRequestProperty(HEADER_HOST, url.getHost());
            conn.connect();

            int status_code = conn.getResponseCode();
            // Only 200 counts as success here, so a 201 would also take the error path.
            if (HttpURLConnection.HTTP_OK != status_code) {
                throwThetaApiException(status_code, conn.getErrorStream());
            }

            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            JsonObject json = GSON.fromJson(in, JsonObject.class);

            UserSession session = new UserSession();
            // Both members are read unconditionally, so the body must contain session_id and nonce
            // as strings.
            session.setSessionId(json.get(BODY_FIELD_SESSION_ID).getAsString());
            session.setNonce(json.get(BODY_FIELD_NONCE).getAsString());
            return session;
        } catch (MalformedURLException e) {
            throw new ThetaApiException(e);
        } catch (IOException e) {
            throw new ThetaApiException(e);
        } catch (KeyManagementException e) {
            throw new ThetaApiException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new ThetaApiException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Makes no network call: it builds the web sign-in URL from the session id, provider name and
     * callback URL and starts an ACTION_VIEW activity for it.
     */
    public static void signIn(
            Context context,
            String sessionId,
            String with,
            String callbackUrl,
            String twitterLoginButtonUrl) throws ThetaApiException {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(PARAM_SESSION_ID, sessionId);
            params.put(PARAM_WITH, with);
            params.put(PARAM_CALLBACK_URL, callbackUrl);
            // The Twitter button URL is optional; when it is null it is left out instead of being
            // sent as the text null, which generateUrl would produce.
            if (twitterLoginButtonUrl != null) {
                params.put(PARAM_TWITTER_LOGIN_BUTTON_URL, twitterLoginButtonUrl);
            }
            // With isEncode false each value is encoded on its own while ?, = and & stay literal.
            // A HashMap gives no fixed parameter order.
            String url = generateUrl(getWebUrl() + URI_SIGN_IN, params, false);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // startActivity throws ActivityNotFoundException when nothing can handle the URL, and
            // that exception is not caught here.
            context.startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            throw new ThetaApiException(e);
        }
    }

    /**
     * Fetches an access token with a GET on /access_token signed with the caller's key id and
     * secret. The null query argument keeps query parameters out of the signature, which matches
     * the URL because it has none.
     */
    public static com.galvitro.api.entity.AccessToken getAccessToken(String accessKeyId, String secret) throws ThetaApiException {
        HttpsURLConnection conn = null;
        try {
            Map<String, String> headers = new HashMap<>();
            URL url = new URL(getApiUrl() + URI_ACCESS_TOKEN);
            headers.put(HEADER_HOST, url.getHost());
            // The signature covers method, host and path, so the URL must not change between
            // signing and connecting.
            headers.put(HEADER_AUTHORIZATION, generateAuthorizationValue(accessKeyId,
                    Signature.generate(secret, METHOD_GET, url.getHost(), url.getPath(), null)));
            conn = httpConnect(METHOD_GET, headers, url);
            conn.connect();

            int status_code = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK != status_code) {
                throwThetaApiException(status_code, conn.getErrorStream());
            }

            // The body is mapped straight onto the entity, relying on the shared Gson's underscore
            // naming policy.
            return GSON.fromJson(
                    new InputStreamReader(conn.getInputStream()),
                    com.galvitro.api.entity.AccessToken.class);
        } catch (MalformedURLException e) {
            throw new ThetaApiException(e);
        } catch (IOException e) {
            throw new ThetaApiException(e);
        } catch (KeyManagementException e) {
            throw new ThetaApiException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new ThetaApiException(e);
        } catch (InvalidKeyException e) {
            throw new ThetaApiException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Opens an HTTPS connection, applies the integration-host override when configured, then sets
     * the method, User-Agent and every header in the map. It does not connect, so callers can
     * still add properties or write a body. The cast requires an https URL; an http one would
     * throw ClassCastException.
     */
    private static HttpsURLConnection httpConnect(
            String method, Map<String, String> headers, URL url)
            throws IOException, ThetaApiException, NoSuchAlgorithmException, KeyManagementException, ProtocolException {
        HttpsURLConnection connection;
        connection = (HttpsURLConnection) url.openConnection();
        if (willIgnoreValidateCertification()) {
            ignoreValidateCertification(connection);
        }
        connection.setRequestMethod(method);
        setUserAgent(connection);
        // Map headers are applied after User-Agent, so a User-Agent entry in the map would replace
        // the default.
        for (String name : headers.keySet()) {
            connection.setRequestProperty(name, headers.get(name));
        }
        return connection;
    }

    /**
     * Exchanges a Facebook access token for the API's own key id, secret, expiry and user. A 200
     * or 201 returns the parsed token, a 403 returns null without throwing, and any other status
     * throws.
     */
    public static com.galvitro.api.entity.AccessToken postAccessToken(String accessToken) throws ThetaApiException {
        HttpURLConnection conn = null;
        com.galvitro.api.entity.AccessToken at = null;
        try {
            Map<String, String> headers = new HashMap<>();
            URL url = new URL(getApiUrl() + URI_ACCESS_TOKEN + getParamUtm());
            headers.put(HEADER_HOST, url.getHost());
            headers.put(HEADER_AUTHORIZATION, String.format(HEADERVALUE_FACEBOOK_ACCESS_TOKEN_AUTHORIZATION_FORMAT, accessToken));
            conn = httpConnect(METHOD_POST, headers, url);

            conn.connect();

            int status_code = conn.getResponseCode();
            // 403 is left out of the error path, so it matches neither branch and the method
            // returns null.
            if (HttpURLConnection.HTTP_OK != status_code &&
                    HttpURLConnection.HTTP_CREATED != status_code &&
                    HttpURLConnection.HTTP_FORBIDDEN != status_code) {
                throwThetaApiException(status_code, conn.getErrorStream());
                // throwThetaApiException is always throw exception
            } else if (HttpURLConnection.HTTP_OK == status_code
                    || HttpURLConnection.HTTP_CREATED == status_code) {
                // The body is read fully into a UTF-8 string first and then parsed.
                String json = inputStreamToString(conn.getInputStream(), CHARSET_UTF8);
                // Fields are copied from AccessTokenInCredential, the shape of this response, into
                // the AccessToken entity that getAccessToken also returns, so callers get one type
                // from both paths.
                at = new com.galvitro.api.entity.AccessToken();
                AccessTokenInCredential tmp = GSON.fromJson(json, AccessTokenInCredential.class);
                at.setAccessKeyId(tmp.getAccessKeyId());
                at.setSecretAccessKey(tmp.getSecretAccessKey());
                at.setExpiresDate(tmp.getExpiresDate());
                at.setUser(tmp.getUser());
            }
        } catch (MalformedURLException e) {
            // The URL is built only from resources, so a malformed one surfaces as
            // RuntimeException, not ThetaApiException.
            throw new RuntimeException(e);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (ThetaApiException e) {
            throw e;
        } catch (IOException e) {
            throw new ThetaApiException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Null after a 403, non-null after a 200 or 201.
        return at;
    }

    /**
     * Twitter variant of postAccessToken. Status handling is the same; the OAuth Echo headers are
     * built from the consumer credentials and the user's token pair.
     */
    public static com.galvitro.api.entity.AccessToken postAccessToken(AccessToken accessToken) throws ThetaApiException {
        HttpURLConnection conn = null;
        com.galvitro.api.entity.AccessToken at = null;
        try {
            ThetaApplication thetaApplication = ThetaApplication.getInstance();
            String oAuthEcho = TwitterUtil.createOAuthEchoHeader(
                    thetaApplication.getString(R.string.twitter_consumer_key),
                    thetaApplication.getString(R.string.twitter_consumer_secret),
                    accessToken.getToken(),
                    accessToken.getTokenSecret());
            Map<String, String> headers = new HashMap<>();
            URL url = new URL(getApiUrl() + URI_ACCESS_TOKEN + getParamUtm());
            headers.put(HEADER_HOST, url.getHost());
            headers.put("X-Auth-Service-Provider", HEADER_X_AUTH_SERVICE_PROVIDER);
            headers.put("X-Verify-Credentials-Authorization", oAuthEcho);
            conn = httpConnect(METHOD_POST, headers, url);

            conn.connect();

            int status_code = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK != status_code &&
                    HttpURLConnection.HTTP_CREATED != status_code &&
                    HttpURLConnection.HTTP_FORBIDDEN != status_code) {
                throwThetaApiException(status_code, conn.getErrorStream());
                // throwThetaApiException is always throw exception
            } else if (HttpURLConnection.HTTP_OK == status_code
                    || HttpURLConnection.HTTP_CREATED == status_code) {
                // Parsed straight from the stream with the platform default charset, whereas the
                // other two variants decode explicitly as UTF-8.
                InputStreamReader in = new InputStreamReader(conn.getInputStream());
                at = new com.galvitro.api.entity.AccessToken();
                AccessTokenInCredential tmp = GSON.fromJson(in, AccessTokenInCredential.class);
                at.setAccessKeyId(tmp.getAccessKeyId());
                at.setSecretAccessKey(tmp.getSecretAccessKey());
                at.setExpiresDate(tmp.getExpiresDate());
                at.setUser(tmp.getUser());
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (ThetaApiException e) {
            throw e;
        } catch (IOException e) {
            throw new ThetaApiException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return at;
    }

    /**
     * Weibo variant of postAccessToken, with the same status handling and result mapping as the
     * Facebook one; only the Authorization prefix differs.
     */
    public static com.galvitro.api.entity.AccessToken postWeiboAccessToken(String accessToken) throws ThetaApiException {
        HttpURLConnection conn = null;
        com.galvitro.api.entity.AccessToken at = null;
        try {
            Map<String, String> headers = new HashMap<>();
            URL url = new URL(getApiUrl() + URI_ACCESS_TOKEN + getParamUtm());
            headers.put(HEADER_HOST, url.getHost());
            headers.put(HEADER_AUTHORIZATION, String.format(HEADERVALUE_WEIBO_ACCESS_TOKEN_AUTHORIZATION_FORMAT, accessToken));
            conn = httpConnect(METHOD_POST, headers, url);

            conn.connect();

            int status_code = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK != status_code &&
                    HttpURLConnection.HTTP_CREATED != status_code &&
                    HttpURLConnection.HTTP_FORBIDDEN != status_code) {
                throwThetaApiException(status_code, conn.getErrorStream());
                // throwThetaApiException is always throw exception
            } else if (HttpURLConnection.HTTP_OK == status_code
                    || HttpURLConnection.HTTP_CREATED == status_code) {
                String json = inputStreamToString(conn.getInputStream(), CHARSET_UTF8);
                at = new com.galvitro.api.entity.AccessToken();
                AccessTokenInCredential tmp = GSON.fromJson(json, AccessTokenInCredential.class);
                at.setAccessKeyId(tmp.getAccessKeyId());
                at.setSecretAccessKey(tmp.getSecretAccessKey());
                at.setExpiresDate(tmp.getExpiresDate());
                at.setUser(tmp.getUser());
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (ThetaApiException e) {
            throw e;
        } catch (IOException e) {
            throw new ThetaApiException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return at;
    }

    /**
     * Starts an upload with a signed POST to /sphericalphotos that must return 201 Created. The
     * body supplies temporary credentials, the equirectangular and metadata upload targets with
     * their required flags, and the edit value.
     */
    public static InitiateSphericalphotoUploadResult initiateSphericalphotoUpload(String accessKeyId, String secret) throws ThetaApiException {
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(getApiUrl() + URI_SPHERICALPHOTOS + getParamUtm());
            // The UTM pairs are split out so the signature covers the same query the URL carries;
            // for ?a=1&b=2 the map is {a=1, b=2}.
            Map<String, String> query = splitQuery(url.getQuery());
            conn = (HttpsURLConnection) url.openConnection();
            if (willIgnoreValidateCertification()) {
                ignoreValidateCertification(conn);
            }
            conn.setRequestMethod(METHOD_POST);
            setUserAgent(conn);
            conn.setRequestProperty(HEADER_HOST, url.getHost());
            // The signature reads the method back through conn.getRequestMethod, so
            // setRequestMethod must run first; otherwise the default GET would be signed instead
            // of POST.
            conn.setRequestProperty(HEADER_AUTHORIZATION, generateAuthorizationValue(
                    accessKeyId,
                    Signature.generate(
                            secret,
                            conn.getRequestMethod(),
                            url.getHost(),
                            url.getPath(),
                            query)));
            conn.setRequestProperty(HEADER_ACCEPT, HEADERVALUE_ACCEPT_APPLICATION_JSON);
            conn.connect();

            int status_code = conn.getResponseCode();
            // Only 201 is accepted; a 200 here takes the error path.
            if (HttpURLConnection.HTTP_CREATED != status_code) {
                throwThetaApiException(status_code, conn.getErrorStream());
            }

            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            JsonObject json = GSON.fromJson(in, JsonObject.class);
            // credentials, edit-media with its equirectangular and metadata objects, and edit are
            // all read unconditionally, so each must be present.
            JsonObject jsonCredentials = json.getAsJsonObject(BODY_FIELD_CREDENTIALS);
            Credentials credentials = new Credentials();
            credentials.setAccessKeyId(jsonCredentials.get(BODY_FIELD_ACCESS_KEY_ID).getAsString());
            credentials.setSecretAccessKey(jsonCredentials.get(BODY_FIELD_SECRET_ACCESS_KEY).getAsString());
            credentials.setSessionToken(jsonCredentials.get(BODY_FIELD_SESSION_TOKEN).getAsString());
            credentials.setExpiration(jsonCredentials.get(BODY_FIELD_EXPIRATION).getAsString());
            // expiration is kept as a string, while expires_date is read as a number into a long.
            credentials.setExpiresDate(jsonCredentials.get(BODY_FIELD_EXPIRES_DATE).getAsLong());

            JsonObject jsonMedium = json.getAsJsonObject(BODY_FIELD_EDIT_MEDIA);
            EditMedia equirectangular = new EditMedia();
            equirectangular.setUri(jsonMedium.getAsJsonObject(BODY_FIELD_EQUIRECTANGULAR).get(BODY_FIELD_URI).getAsString());
            equirectangular.setRequired(jsonMedium.getAsJsonObject(BODY_FIELD_EQUIRECTANGULAR).get(BODY_FIELD_REQUIRED).getAsBoolean());
            EditMedia metadata = new EditMedia();
            metadata.setUri(jsonMedium.getAsJsonObject(BODY_FIELD_METADATA).get(BODY_FIELD_URI).getAsString());
            metadata.setRequired(jsonMedium.getAsJsonObject(BODY_FIELD_METADATA).get(BODY_FIELD_REQUIRED).getAsBoolean());

            // edit is returned unchanged; completeSphericalphotoUpload builds its request URL
            // directly from its own edit argument.
            String edit = json.get(BODY_FIELD_EDIT).getAsString();

            InitiateSphericalphotoUploadResult result = new InitiateSphericalphotoUploadResult();
            result.setCredentials(credentials);
            result.setEquirectangular(equirectangular);
            result.setMetadata(metadata);
            result.setEdit(edit);
            return result;
        } catch (IOException e) {
            throw new ThetaApiException(e);
        } catch (KeyException e) {
            throw new ThetaApiException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new ThetaApiException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Finishes an upload with a signed PUT to the edit URL plus the UTM string and returns
     * sphere_id from the 200 response. The accessToken argument is used as the key id in the APE
     * header.
     */
    public static String completeSphericalphotoUpload(
            String edit,
            String accessToken,
            String secret)
            throws ThetaApiException {
        HttpsURLConnection conn = null;
        try {
            // edit must be an absolute https URL. The UTM string is appended directly, and
            // url.getQuery then yields its pairs for signing.
            URL url = new URL(edit + getParamUtm());
            Map<String, String> query = splitQuery(url.getQuery());
            conn = (HttpsURLConnection) url.openConnection();
            if (willIgnoreValidateCertification()) {
                ignoreValidateCertification(conn);
            }
            // Set before signing, because the signature reads the method back from the connection.
            conn.setRequestMethod(METHOD_PUT);
            setUserAgent(conn);
            conn.setRequestProperty(HEADER_HOST, url.getHost());
            conn.setRequestProperty(HEADER_AUTHORIZATION,
                    generateAuthorizationValue(accessToken, Signature.generate(secret,
                            conn.getRequestMethod(), url.getHost(), url.getPath(), query)));
            conn.connect();

            int status_code = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK != status_code) {
                throwThetaApiException(status_code, conn.getErrorStream());
            }
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            JsonObject json = GSON.fromJson(in, JsonObject.class);
            return json.get(BODY_FIELD_SPHERE_ID).getAsString();
        } catch (IOException e) {
            throw new ThetaApiException(e);
        } catch (KeyException e) {
            throw new ThetaApiException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new ThetaApiException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Creates a post with a signed POST to /posts and returns the parsed post on 200 or 201. The
     * query holds the UTM pairs plus an optional with; the JSON body holds sphere_id, note and
     * privacy.
     */
    public static CreatePostResult createPost
            (String with, String sharedMovieId, String note, String privacy,
             String accessKeyId, String secret) throws ThetaApiException {
        HttpsURLConnection conn = null;
        try {
            // The UTM string is split into a mutable HashMap so with can be added. The same map
            // feeds both the URL and the signature.
            Map<String, String> paramsTmp = splitQuery(getParamUtm());
            // A null or empty with is omitted, and the query then carries only the UTM pairs.
            if (with != null && !with.isEmpty()) {
                paramsTmp.put(PARAM_WITH, with);
            }

            // generateUrl URL-encodes the values, while the signature receives them unencoded from
            // paramsTmp.
            URL url = new URL(generateUrl(getApiUrl() + URI_POSTS, paramsTmp, false));
            conn = (HttpsURLConnection) url.openConnection();
            if (willIgnoreValidateCertification()) {
                ignoreValidateCertification(conn);
            }
            conn.setRequestMethod(METHOD_POST);
            setUserAgent(conn);
            conn.setRequestProperty(HEADER_HOST, url.getHost());
            conn.setRequestProperty(HEADER_AUTHORIZATION, generateAuthorizationValue(
                    accessKeyId,
                    Signature.generate(
                            secret, conn.getRequestMethod(),
                            url.getHost(),
                            url.getPath(),
                            paramsTmp)));
            conn.setRequestProperty(HEADER_CONTENT_TYPE, HEADERVALUE_CONTENT_TYPE_JSON_UTF8);
            // connect happens before the body is written; the request completes once the writer is
            // closed and getResponseCode is called.
            conn.connect();

            JsonObject requestBody = new JsonObject();
            // sharedMovieId is sent under sphere_id, the same member name that
            // completeSphericalphotoUpload reads from its response.
            requestBody.addProperty(BODY_FIELD_SPHERE_ID, sharedMovieId);
            requestBody.addProperty(BODY_FIELD_NOTE, note);
            requestBody.addProperty(BODY_FIELD_PRIVACY, privacy);

            String json = GSON.toJson(requestBody);
            OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
            out.write(json);
            out.flush();
            out.close();

            int status_code = conn.getResponseCode();

            if (HttpURLConnection.HTTP_OK != status_code &&
                    HttpURLConnection.HTTP_CREATED != status_code) {
                throwThetaApiException(status_code, conn.getErrorStream());
            }

            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            JsonObject json2 = GSON.fromJson(in, JsonObject.class);
            CreatePostResult createPostResult = new CreatePostResult();
            // id is read as a long and the other four members as strings; all five must be present
            // in the response.
            createPostResult.setId(json2.get(BODY_FIELD_ID).getAsLong());
            createPostResult.setNote(json2.get(BODY_FIELD_NOTE).getAsString());
            createPostResult.setPrivacy(json2.get(BODY_FIELD_PRIVACY).getAsString());
            createPostResult.setSphereUri(json2.get(BODY_FIELD_SPHERE_URI).getAsString());
            createPostResult.setThumbnailUri(json2.get(BODY_FIELD_THUMBNAIL_URI).getAsString());
            return createPostResult;
        } catch (IOException e) {
            throw new ThetaApiException(e);
        } catch (KeyException e) {
            throw new ThetaApiException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new ThetaApiException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Appends params as a query string to the base in protocol, which despite its name is a full
     * base URL. Each value is URL-encoded as UTF-8; keys are never encoded. For {a=x y} the result
     * is base?a=x+y, and with isEncode true the whole query is encoded as well, giving
     * base%3Fa%3Dx%2By. A null or empty map returns the base unchanged.
     */
    public static String generateUrl(String protocol, Map<String, String> params, boolean isEncode)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder(protocol);
        if (params != null && !params.isEmpty()) {
            String p = "?";
            Iterator<String> itr = params.keySet().iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                // Concatenating a null reference writes the text null, so a missing value is sent
                // as null instead of being dropped.
                p += key + "=" + (params.get(key) == null ? null : URLEncoder.encode(params.get(key), CHARSET_UTF8));
                if (itr.hasNext()) {
                    p += "&";
                }
            }
            if (isEncode) {
                sb.append(URLEncoder.encode(p, CHARSET_UTF8));
            } else {
                sb.append(p);
            }
        }

        return sb.toString();
    }

    /**
     * Parses a query such as ?a=1&b=2 into {a=1, b=2}. It drops one leading ? and splits each pair
     * at its first =, so a=b=c gives key a and value b=c. Values are not URL-decoded and a
     * repeated key keeps its last value. query must not be null, and every pair must contain =,
     * because indexOf would return -1 and substring(0, -1) throws.
     */
    private static Map<String, String> splitQuery(String query) {
        Map<String, String> map = new HashMap<String, String>();
        {
            if (query.startsWith("?")) {
                query = query.substring(1);
            }
        }
        String[] array = query.split("&");
        for (String q : array) {
            int index = q.indexOf("=");
            String key = q.substring(0, index);
            String value = q.substring(index + 1);
            map.put(key, value);
        }
        return map;
    }

    /**
     * Downloads the news RSS from the web host, parses it with RSSUtil, caches the raw body in
     * shared preferences and returns the parsed list.
     */
    public static List<News> news(Context context) throws ThetaApiException {
        // When WifiController.isConnectedToOsc reports true, the method fails at once with a
        // wrapped IOException and sends no request.
        if (WifiController.isConnectedToOsc(context)) {
            throw new ThetaApiException(new IOException());
        }

        HttpsURLConnection conn = null;
        try {
            URL url = new URL(getWebUrl() + context.getString(R.string.uri_theta_news) + getParamUtm());
            conn = (HttpsURLConnection) url.openConnection();
            if (willIgnoreValidateCertification()) {
                ignoreValidateCertification(conn);
            }
            // Unlike the API calls, this request sets no User-Agent.
            conn.setRequestMethod(METHOD_GET);
            conn.setRequestProperty(HEADER_HOST, url.getHost());
            conn.connect();

            int status_code = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK != status_code) {
                throwThetaApiException(status_code, conn.getErrorStream());
            }
            String body = inputStreamToString(conn.getInputStream(), CHARSET_UTF8);
            // Parsing comes before the cache write, so a body that fails to parse throws and
            // leaves the stored copy untouched.
            List<News> oldData = RSSUtil.parseRssNews(context, body);
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences sharedPref = context.getSharedPreferences("RICOH_THETA", 0);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(ThetaBaseActivity.getsharedPreferenceKeyNewsRss(), body);
            // commit writes synchronously on the calling thread, and its boolean result is
            // ignored.
            editor.commit();
            return oldData;
        } catch (IOException e) {
            throw new ThetaApiException(e);
        } catch (XmlPullParserException e) {
            throw new ThetaApiException(e);
        } catch (KeyManagementException e) {
            throw new ThetaApiException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new ThetaApiException(e);
        } catch (ParseException e) {
            throw new ThetaApiException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * GETs an API path on the configured host and returns the source member of the 200 response.
     * path must start with /, because newAPIConnection passes it to the URL constructor as the
     * file part.
     */
    public static String getSharedMovieSource(String path) throws ThetaApiException {
        // Connection setup failures already arrive as ThetaApiException, so the connection is
        // created outside the try and is never null in the finally.
        HttpURLConnection conn = newAPIConnection(METHOD_GET, path);
        try {
            conn.connect();

            int status_code = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK != status_code) {
                throwThetaApiException(status_code, conn.getErrorStream());
            }

            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            JsonObject json = GSON.fromJson(in, JsonObject.class);
            return json.get(BODY_FIELD_SOURCE).getAsString();

        } catch (IOException e) {
            throw new ThetaApiException(e);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Builds the APE authorization value; key id K1 and signature abc give APE K1:abc.
     */
    private static String generateAuthorizationValue(String accessKeyId, String signature) {
        return "APE " + accessKeyId + ":" + signature;
    }

    /**
     * Always throws. A null error stream, an empty body or a body without an error member give a
     * status-only ThetaApiException, while a body like {"error":{"code":"X"}} adds code X. A
     * JsonSyntaxException from Gson is turned into the status-only form, so a malformed error body
     * does not escape as an unchecked exception.
     */
    private static void throwThetaApiException(int statusCode, InputStream errorStream) throws ThetaApiException {
        Timber.d("status : %d", statusCode);
        try {
            if (errorStream == null) {
                // Thrown inside the try, but not a JsonSyntaxException, so it passes straight out.
                throw new ThetaApiException(statusCode);
            }
            JsonObject json = GSON.fromJson(new InputStreamReader(errorStream), JsonObject.class);
            // fromJson returns null for an empty stream, which is why json itself is checked.
            if (json == null || json.get(BODY_FIELD_ERROR) == null) {
                throw new ThetaApiException(statusCode);
            }
            String code = json.getAsJsonObject(BODY_FIELD_ERROR).get(BODY_FIELD_CODE).getAsString();
            throw new ThetaApiException(statusCode, code);
        } catch (JsonSyntaxException e) {
            throw new ThetaApiException(statusCode);
        }
    }

    /**
     * Sets User-Agent to HEADERVALUE_USER_AGENT followed by the app's versionName from
     * PackageManager. A NameNotFoundException for the app's own package becomes ThetaApiException.
     */
    private static void setUserAgent(HttpsURLConnection conn) throws ThetaApiException {
        try {
            ThetaApplication app = ThetaApplication.getInstance();
            PackageManager pm = app.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            conn.setRequestProperty(HEADER_USER_AGENT, HEADERVALUE_USER_AGENT + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new ThetaApiException(e);
        }
    }

    /**
     * True only when the server_apihost resource equals an entry of API_HOST_INTEGRATION. The API
     * request builders check it before calling ignoreValidateCertification; the firmware
     * connections never do.
     */
    private static boolean willIgnoreValidateCertification() throws ThetaApiException {
        final String integrationServer = ThetaApplication.getInstance().getString(R.string.server_apihost);
        return API_HOST_INTEGRATION.contains(integrationServer);
    }

    private static void ignoreValidateCertification(HttpsURLConnection connection)
            throws NoSuchAlgorithmException, KeyManagementException {
        final TrustManager[] trustManagers = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(final X509Certificate[] chain,
                                                   final String authType) throws CertificateException {
                    }

                    @Override
                    public void checkServerTrusted(final X509Certificate[] chain,
                                                   final String authType) throws CertificateException {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }
                }
        };

        final SSLContext sslContext = SSLContext.getInstance(SECURITY_PROTOCOL);
        sslContext.init(null, trustManagers, new SecureRandom());
        connection.setSSLSocketFactory(sslContext.getSocketFactory());
        connection.setHostnameVerifier(
                new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
    }

    /**
     * Decodes the stream with the given charset line by line and appends the system line separator
     * after every line, including the last. With separator \n, the input a\r\nb becomes a\nb\n:
     * line endings are normalized and a final separator is always added.
     */
    private static String inputStreamToString(InputStream is, String charset) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
        StringBuilder builder = new StringBuilder();
        String s;
        while ((s = reader.readLine()) != null) {
            builder.append(s)
                    .append(System.getProperty(PROPERTY_LINE_SEPARATOR));
        }
        return builder.toString();
    }

    /**
     * Shortcut for newAPIConnection with no extra headers.
     */
    private static HttpsURLConnection newAPIConnection(String method, String path) throws ThetaApiException {
        return newAPIConnection(method, path, EMPTY_HEADERS);
    }

    private static HttpsURLConnection newAPIConnection(String method, String path, Map<String, String> headers) throws ThetaApiException {
        try {
            String host = ThetaApplication.getInstance().getString(R.string.server_apihost);
            URL u = new URL(
                    URI_API_SCHEME,
                    host,
                    path);
            HttpsURLConnection conn = httpConnect(method, headers, u);
            // Host is set again in case the headers map lacks it; with EMPTY_HEADERS this is the
            // only place it gets set.
            conn.setRequestProperty(HEADER_HOST, u.getHost());
            return conn;
        } catch (MalformedURLException e) {
            throw new ThetaApiException(e);
        } catch (IOException e) {
            throw new ThetaApiException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new ThetaApiException(e);
        } catch (KeyManagementException e) {
            throw new ThetaApiException(e);
        }
    }

    /**
     * Connection factory for firmware requests. It follows redirects, waits at most 15000 ms to
     * connect and 15000 ms between reads, sets no User-Agent, Host or TLS override, and does not
     * connect.
     */
    private static HttpsURLConnection createHttpConnectionForFirmup(String method, URL url)
            throws IOException {
        HttpsURLConnection conn = null;
        // The cast requires an https URL.
        conn = (HttpsURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        conn.setInstanceFollowRedirects(true);
        conn.setReadTimeout(15000);
        conn.setConnectTimeout(15000);
        return conn;
    }

    /**
     * Fetches the firmware update JSON as text and accepts only 200.
     */
    public static String getFirmwareUpdateJson(URL url) throws ThetaApiException, UnknownHostException {
        HttpsURLConnection conn = null;
        try {
            conn = createHttpConnectionForFirmup(METHOD_GET, url);
            conn.connect();

            int status_code = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK != status_code) {
                throwThetaApiException(status_code, conn.getErrorStream());
            }

            return inputStreamToString(conn.getInputStream(), CHARSET_UTF8);
        } catch (UnknownHostException e) {
            throw e;
        } catch (IOException e) {
            throw new ThetaApiException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Same request as getFirmwareUpdateJson but never throws a checked exception: any
     * ThetaApiException or IOException is logged and an empty string is returned, so callers must
     * treat an empty result as failure.
     */
    public static String getFirmwareUpdateJson22(URL url) {
        HttpsURLConnection conn = null;
        try {
            conn = createHttpConnectionForFirmup(METHOD_GET, url);
            conn.connect();

            int status_code = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK != status_code) {
                throwThetaApiException(status_code, conn.getErrorStream());
            }

            return inputStreamToString(conn.getInputStream(), CHARSET_UTF8);
        } catch (ThetaApiException | IOException e) {
            Timber.e(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return "";
    }

    /**
     * Streams the file at url into app-private storage under firmwareFileName. It reports the
     * content length once, then the running byte count after each chunk. A cancel flag checked
     * between chunks stops the loop, and the file is then deleted; an IOException also deletes the
     * partial file and is rethrown.
     */
    public static void request(Context context, String url, String firmwareFileName ,FirmProgressListener listener, FirmWareCancel firmwareCancel) throws IOException {
        BufferedOutputStream writer = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = createHttpConnectionForFirmup(METHOD_GET, u);
            // ダウンロード情報取得
            conn.connect();
            // getContentLength is -1 when the server sends no length or the length exceeds int
            // range, and that value is passed on as is.
            listener.onStart(conn.getContentLength());
            // ファイルダウンロード
            FileOutputStream fileOutputStream = context.openFileOutput(firmwareFileName, Context.MODE_PRIVATE);
            writer = new BufferedOutputStream(fileOutputStream);
            is =  conn.getInputStream();
            int progress = 0;
            // Reads in 4096-byte chunks; read may return fewer bytes, and only len bytes are
            // written each time.
            final int BUFFER_SIZE = 1024 * 4;
            byte[] buf = new byte[BUFFER_SIZE];
            for (int len = 0; (len = is.read(buf)) != -1;) {
                // stop once the download has been cancelled
                if(firmwareCancel.isCancelFlg()){
                    break;
                }
                writer.write(buf, 0, len);
                progress += len;
                // Progress is cumulative: reads of 4096 and then 1000 bytes report 4096 and then
                // 5096.
                listener.onProgress(progress);
            }
            writer.flush();
        } catch (IOException e) {
            // drop the partly written file
            context.deleteFile(firmwareFileName);
            // The original exception is rethrown after cleanup, including one from openFileOutput,
            // and close errors in the finally are swallowed so they cannot replace it.
            throw e;
        } finally {
            // Close failures are ignored so cleanup always reaches disconnect and the cancel
            // check.
            if (is != null) try { is.close(); } catch (IOException e) { }
            if (writer != null) try { writer.close(); } catch (IOException e) { }
            if (conn != null) {
                conn.disconnect();
            }
            // Runs after the writer has been closed, so a cancelled download's file is deleted
            // once nothing here holds it open.
            if(firmwareCancel.isCancelFlg()){
                context.deleteFile(firmwareFileName);
            }
        }
    }


    /**
     * Returns the size of the named firmware file on the firmware server by connecting and reading
     * Content-Length. The URL is protocol, firmware host, download path, file name and UTM string
     * concatenated with no separators.
     */
    public static int getFirmwareSize(Context context , String firmwareFileName) throws ThetaApiException {
        URL url =  null;
        String strUrl =  new String(context.getString(R.string.server_protocol)
                + context.getString(R.string.server_firmware)
                + context.getString(R.string.server_download_firmware))
                + firmwareFileName
                + getParamUtm();
        HttpURLConnection conn = null;
        try {
            url = new URL(strUrl);
            conn = createHttpConnectionForFirmup(METHOD_GET, url);
            conn.connect();
            // getResponseCode makes the connection read the status line and headers. Its value is
            // not compared, so the length of whatever response arrives is returned.
            conn.getResponseCode();
            // -1 when the response has no Content-Length or the length exceeds int range.
            return conn.getContentLength();
        } catch (IOException e) {
            throw new ThetaApiException(e);
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
