/*
 * Sends the app's HTTPS requests to its web host, its API host and firmware download URLs, each as
 * a static blocking method that runs on the calling thread. The API methods share one flow: build
 * the URL from string resources, open an HttpsURLConnection, maybe replace its TLS socket factory,
 * set the method, User-Agent and Host headers, connect, check the status and read the JSON body
 * with the shared Gson. A wrong status goes through throwThetaApiException, and checked network,
 * key and parsing errors are wrapped in ThetaApiException. For posting a photo,
 * initiateSphericalphotoUpload returns credentials and target URIs, upload PUTs a file,
 * completeSphericalphotoUpload returns a sphere id and createPost takes such an id.
 */
package cn.galvitro.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.galvitro.R;
import cn.galvitro.ThetaApplication;
import com.amazonaws.AmazonClientException;
import com.galvitro.activity.ThetaBaseActivity;
import com.galvitro.api.ThetaApiException;
import com.galvitro.api.entity.AccessToken;
import com.galvitro.api.entity.CreatePostResult;
import com.galvitro.api.entity.Credentials;
import com.galvitro.api.entity.EditMedia;
import com.galvitro.api.entity.InitiateSphericalphotoUploadResult;
import com.galvitro.api.entity.UserSession;
import com.galvitro.api.util.Signature;
import com.galvitro.entity.News;
import com.galvitro.util.RSSUtil;
import com.galvitro.util.WifiController;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.galvitro.thetalibrary.eventlistener.FirmProgressListener;
import com.galvitro.thetalibrary.http.reference.FirmWareCancel;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

/**
 * All members are static and there is no shared mutable state, so each call opens and closes its
 * own connection.
 */
public class ThetaApiConnector {

	/**
	 * Built when the class loads and read from the application instance, so ThetaApplication must
	 * exist before any member of this class is first used. Holds the web and API host names that
	 * willIgnoreValidateCertification compares against.
	 */
	private static final List<String> API_HOST_INTEGRATION = Collections
			.unmodifiableList(Arrays.asList(ThetaApplication.getInstance().getString(R.string.server_webhost),
					ThetaApplication.getInstance().getString(R.string.server_apihost)));
	/**
	 * Immutable empty map passed to httpConnect by the two-argument newAPIConnection; httpConnect
	 * only reads it, so no headers are added beyond User-Agent and Host.
	 */
	private static final Map<String, String> EMPTY_HEADERS = Collections.emptyMap();
	private static final String SECURITY_PROTOCOL = "TLS";

	private static final String URI_API_SCHEME = "https";
	private static final String CHARSET_UTF8 = "UTF-8";

	private static final String URI_USER_SESSION = "/user/session";
	private static final String URI_SIGN_IN = "/sign_in";
	private static final String URI_SIGN_UP = "/users";
	private static final String URI_ACCESS_TOKEN = "/access_token";
	private static final String URI_SPHERICALPHOTOS = "/sphericalphotos";
	private static final String URI_POSTS = "/posts";

	private static final String PARAM_SESSION_ID = "session_id";
	private static final String PARAM_WITH = "with";
	private static final String PARAM_CALLBACK_URL = "callback_url";

	private static final String HEADERVALUE_ACCEPT_APPLICATION_JSON = "application/json";
	private static final String HEADERVALUE_CONTENT_TYPE_JSON_UTF8 = "application/json; charset=utf-8";
	private static final String HEADERVALUE_USER_AGENT = "THETA for Android ";

	private static final String PROPERTY_LINE_SEPARATOR = "line.separator";

	private static final String METHOD_GET = "GET";
	private static final String METHOD_POST = "POST";
	private static final String METHOD_PUT = "PUT";

	private static final String HEADER_AUTHORIZATION = "Authorization";
	private static final String HEADER_HOST = "Host";
	private static final String HEADER_ACCEPT = "Accept";
	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	private static final String HEADER_USER_AGENT = "User-Agent";

	private static final String BODY_FIELD_ERROR = "error";
	private static final String BODY_FIELD_CODE = "code";
	private static final String BODY_FIELD_ACCESS_KEY_ID = "access_key_id";
	private static final String BODY_FIELD_SECRET_ACCESS_KEY = "secret_access_key";
	private static final String BODY_FIELD_SESSION_TOKEN = "session_token";
	private static final String BODY_FIELD_EXPIRES_DATE = "expires_date";
	private static final String BODY_FIELD_NONCE = "nonce";
	private static final String BODY_FIELD_ID = "id";
	private static final String BODY_FIELD_URI = "uri";
	private static final String BODY_FIELD_REQUIRED = "required";
	private static final String BODY_FIELD_METADATA_SESSION_TOKEN = "metadata_session_token";
	private static final String BODY_FIELD_EXPIRATION = "expiration";
	private static final String BODY_FIELD_CONTENT_TYPE = "content_type";
	private static final String BODY_FIELD_METADATA_CONTENT_TYPE = "metadata_content_type";
	private static final String BODY_FIELD_EQUIRECTANGULAR = "equirectangular";
	private static final String BODY_FIELD_METADATA = "metadata";
	private static final String BODY_FIELD_CREDENTIALS = "credentials";
	private static final String BODY_FIELD_EDIT_MEDIA = "edit-media";
	private static final String BODY_FIELD_EDIT = "edit";
	private static final String BODY_FIELD_SESSION_ID = "session_id";
	private static final String BODY_FIELD_SPHERE_ID = "sphere_id";
	private static final String BODY_FIELD_NOTE = "note";
	private static final String BODY_FIELD_SPHERE_URI = "sphere_uri";
	private static final String BODY_FIELD_THUMBNAIL_URI = "thumbnail_uri";
	private static final String BODY_FIELD_PRIVACY = "privacy";
	private static final String BODY_FIELD_SOURCE = "source";
	private static final String BODY_FIELD_SESSION_DATE = "session_date";

	/**
	 * With LOWER_CASE_WITH_UNDERSCORES, reflective parsing maps a Java field such as accessKeyId
	 * to the JSON key access_key_id. This only matters for getAccessToken; the other parsers read
	 * keys from a JsonObject by explicit name.
	 */
	private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

	/**
	 * Joins the protocol and host resources with nothing in between, so server_protocol must carry
	 * the full scheme prefix for the result to be a valid URL.
	 */
	private static String getApiUrl() {
		Context context = ThetaApplication.getInstance();
		return context.getString(R.string.server_protocol) + context.getString(R.string.server_apihost);
	}

	private static String getWebUrl() {
		Context context = ThetaApplication.getInstance();
		return context.getString(R.string.server_protocol) + context.getString(R.string.server_webhost);
	}

	/**
	 * Sends an unsigned GET to the API host's session path and expects 200. The session_id and
	 * nonce fields of the JSON body are copied into a new UserSession.
	 */
	public static UserSession getUserSession() throws ThetaApiException {
		HttpsURLConnection connection = null;
		try {
			URL url = new URL(getApiUrl() + URI_USER_SESSION);
			connection = (HttpsURLConnection) url.openConnection();
			if (willIgnoreValidateCertification()) {
				ignoreValidateCertification(connection);
			}
			connection.setRequestMethod(METHOD_GET);
			setUserAgent(connection);
			connection.setRequestProperty(HEADER_HOST, url.getHost());
			connection.connect();

			int responseCode = connection.getResponseCode();
			if (HttpURLConnection.HTTP_OK != responseCode) {
				// throwThetaApiException always throws, so the body parsing below runs only on
				// 200.
				throwThetaApiException(responseCode, connection.getErrorStream());
			}

			JsonObject responseJson = GSON.fromJson(new InputStreamReader(connection.getInputStream()), JsonObject.class);
			UserSession userSession = new UserSession();
			userSession.setSessionId(responseJson.get(BODY_FIELD_SESSION_ID).getAsString());
			userSession.setNonce(responseJson.get(BODY_FIELD_NONCE).getAsString());
			return userSession;
		} catch (MalformedURLException e) {
			throw new ThetaApiException(e);
		} catch (IOException e) {
			throw new ThetaApiException(e);
		} catch (KeyManagementException e) {
			throw new ThetaApiException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new ThetaApiException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Needs no network call here: it builds the web sign-in URL and hands it to whatever app
	 * handles ACTION_VIEW, usually a browser. The sign-in result does not come back through this
	 * method. Only the parameter values are URL-encoded, not the query as a whole.
	 */
	public static void signIn(Context context, String sessionId, String with, String callbackUrl, String privacy) throws ThetaApiException {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put(PARAM_SESSION_ID, sessionId);
			params.put(PARAM_WITH, with);
			params.put(PARAM_CALLBACK_URL, callbackUrl);

			String url = generateUrl(getWebUrl() + URI_SIGN_IN, params, false);

			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (UnsupportedEncodingException e) {
			throw new ThetaApiException(e);
		}
	}

	/**
	 * Appends the parameters as a query string. Keys are copied as-is and values are encoded with
	 * URLEncoder in UTF-8. With enableEncode the whole built query, including ?, = and &, is
	 * encoded once more. For example {session_id: "a b"} gives "?session_id=a+b", or
	 * "%3Fsession_id%3Da%2Bb" when encoded. A null or empty map returns baseUrl unchanged.
	 */
	public static String generateUrl(String baseUrl, Map<String, String> parameters, boolean enableEncode)
			throws UnsupportedEncodingException {
		if (parameters != null && parameters.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("?");
			// Keys come out in the map's iteration order, so with a HashMap the order of
			// parameters in the URL is not fixed.
			Iterator<String> it = parameters.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				sb.append(key);
				sb.append("=");
				// The conditional has type String, so a null value is appended as the text "null"
				// rather than being skipped.
				sb.append(parameters.get(key) == null ? null : URLEncoder.encode(parameters.get(key), CHARSET_UTF8));
				// An & goes only between pairs, so the query never ends with a separator.
				if (it.hasNext()) {
					sb.append("&");
				}
			}
			if (enableEncode) {
				baseUrl += URLEncoder.encode(sb.toString(), CHARSET_UTF8);
			} else {
				baseUrl += sb.toString();
			}
		}
		return baseUrl;
	}

	/**
	 * Signs a GET to the access-token path with the secret key and sends the key id and signature
	 * in the Authorization header. On 200 the body is mapped onto AccessToken through GSON's
	 * underscore naming policy.
	 */
	public static AccessToken getAccessToken(String accessKeyId, String secretAccessKey) throws ThetaApiException {

		HttpsURLConnection connection = null;
		try {
			Map<String, String> headers = new HashMap<String, String>();

			URL url = new URL(getApiUrl() + URI_ACCESS_TOKEN);
			headers.put(HEADER_HOST, url.getHost());
			// The signature covers the method, host and path with no body. The values signed must
			// match what is sent, so the same URL object supplies both the signed values and the
			// Host header.
			String signature = Signature.generate(secretAccessKey, METHOD_GET, url.getHost(), url.getPath(), null);
			headers.put(HEADER_AUTHORIZATION, generateAuthorizationValue(accessKeyId, signature));

			connection = httpConnect(METHOD_GET, headers, url);
			connection.connect();

			int responseCode = connection.getResponseCode();
			if (HttpsURLConnection.HTTP_OK != responseCode) {
				throwThetaApiException(responseCode, connection.getErrorStream());
			}

			return GSON.fromJson(new InputStreamReader(connection.getInputStream()), AccessToken.class);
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
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Prepares but does not open a connection: TLS setup, method, User-Agent, then every caller
	 * header in the map's order. Callers must call connect() or a method that connects implicitly.
	 * The Host header is set here only if the map carries it.
	 */
	private static HttpsURLConnection httpConnect(String method, Map<String, String> headers, URL url)
			throws IOException, ThetaApiException, NoSuchAlgorithmException, KeyManagementException, ProtocolException {
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		if (willIgnoreValidateCertification()) {
			ignoreValidateCertification(connection);
		}

		connection.setRequestMethod(method);
		setUserAgent(connection);

		Iterator<String> iterator = headers.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			connection.setRequestProperty(key, headers.get(key));
		}

		return connection;
	}

	/**
	 * POSTs to the sphericalphotos path with no body and expects 201 Created. The reply holds a
	 * credentials object, an edit-media object with equirectangular and metadata entries, and an
	 * edit string; all are repackaged into an InitiateSphericalphotoUploadResult.
	 */
	public static InitiateSphericalphotoUploadResult initiateSphericalphotoUpload() throws ThetaApiException {
		HttpsURLConnection connection = null;
		try {

			URL url = new URL(getApiUrl() + URI_SPHERICALPHOTOS + getParamUtm());

			connection = (HttpsURLConnection) url.openConnection();
			if (willIgnoreValidateCertification()) {
				ignoreValidateCertification(connection);
			}

			connection.setRequestMethod(METHOD_POST);
			setUserAgent(connection);

			connection.setRequestProperty(HEADER_HOST, url.getHost());

			connection.setRequestProperty(HEADER_ACCEPT, HEADERVALUE_ACCEPT_APPLICATION_JSON);
			connection.connect();

			int responseCode = connection.getResponseCode();
			if (HttpsURLConnection.HTTP_CREATED != responseCode) {
				throwThetaApiException(responseCode, connection.getErrorStream());
			}

			InitiateSphericalphotoUploadResult initiateSphericalphotoUploadResult = new InitiateSphericalphotoUploadResult();
			JsonObject json = GSON.fromJson(new InputStreamReader(connection.getInputStream()), JsonObject.class);

			// Each credential field is copied only when present, so absent keys leave the matching
			// Credentials property at its default.
			JsonObject jsonCredentials = json.getAsJsonObject(BODY_FIELD_CREDENTIALS);
			Credentials credentials = new Credentials();
			if (jsonCredentials.get(BODY_FIELD_ACCESS_KEY_ID) != null) {
				credentials.setAccessKeyId(jsonCredentials.get(BODY_FIELD_ACCESS_KEY_ID).getAsString());
			}
			if (jsonCredentials.get(BODY_FIELD_SECRET_ACCESS_KEY) != null) {
				credentials.setSecretAccessKey(jsonCredentials.get(BODY_FIELD_SECRET_ACCESS_KEY).getAsString());
			}
			if (jsonCredentials.get(BODY_FIELD_SESSION_TOKEN) != null) {
				credentials.setSessionToken(jsonCredentials.get(BODY_FIELD_SESSION_TOKEN).getAsString());
			}
			if (jsonCredentials.get(BODY_FIELD_METADATA_SESSION_TOKEN) != null) {
				credentials.setMetadataSessionToken(jsonCredentials.get(BODY_FIELD_METADATA_SESSION_TOKEN).getAsString());
			}
			if (jsonCredentials.get(BODY_FIELD_EXPIRATION) != null) {
				credentials.setExpiration(jsonCredentials.get(BODY_FIELD_EXPIRATION).getAsString());
			}
			if (jsonCredentials.get(BODY_FIELD_SESSION_DATE) != null) {
				credentials.setSessionDate(jsonCredentials.get(BODY_FIELD_SESSION_DATE).getAsString());
			}
			// When the server names no content type, uploads default to JPEG for the image and
			// JSON for the metadata.
			if (jsonCredentials.get(BODY_FIELD_CONTENT_TYPE) != null) {
				credentials.setContentType(jsonCredentials.get(BODY_FIELD_CONTENT_TYPE).getAsString());
			} else {
				credentials.setContentType("image/jpg");
			}
			if (jsonCredentials.get(BODY_FIELD_METADATA_CONTENT_TYPE) != null) {
				credentials.setMetadataContentType(jsonCredentials.get(BODY_FIELD_METADATA_CONTENT_TYPE).getAsString());
			} else {
				credentials.setMetadataContentType("application/json");
			}

			JsonObject jsonEditMedia = json.getAsJsonObject(BODY_FIELD_EDIT_MEDIA);
			EditMedia editMediaEquirectangular = new EditMedia();
			// Unlike the credentials, both edit-media entries and their uri and required keys are
			// read without presence checks.
			editMediaEquirectangular.setUri(jsonEditMedia.getAsJsonObject(BODY_FIELD_EQUIRECTANGULAR).get(BODY_FIELD_URI).getAsString());
			editMediaEquirectangular
					.setRequired(jsonEditMedia.getAsJsonObject(BODY_FIELD_EQUIRECTANGULAR).get(BODY_FIELD_REQUIRED).getAsBoolean());

			EditMedia editMediaMetadata = new EditMedia();
			editMediaMetadata.setUri(jsonEditMedia.getAsJsonObject(BODY_FIELD_METADATA).get(BODY_FIELD_URI).getAsString());
			editMediaMetadata.setRequired(jsonEditMedia.getAsJsonObject(BODY_FIELD_METADATA).get(BODY_FIELD_REQUIRED).getAsBoolean());

			String edit = json.get(BODY_FIELD_EDIT).getAsString();

			initiateSphericalphotoUploadResult.setCredentials(credentials);
			initiateSphericalphotoUploadResult.setEquirectangular(editMediaEquirectangular);
			initiateSphericalphotoUploadResult.setMetadata(editMediaMetadata);
			initiateSphericalphotoUploadResult.setEdit(edit);
			return initiateSphericalphotoUploadResult;
		} catch (IOException e) {
			throw new ThetaApiException(e);
		} catch (KeyException e) {
			throw new ThetaApiException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new ThetaApiException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * A failed upload, including a non-200 answer, throws an AmazonClientException, which the
	 * callers catch as a failed post. A null localFile sends nothing.
	 */
	public static void upload(String localFile, String date, String authorization, String url, String contentType) {
		try {
			URL targetUrl;
			url = url.replaceAll("http://", "https://");
			targetUrl = new URL(url);
			HttpsURLConnection connection;
			connection = (HttpsURLConnection) targetUrl.openConnection();
			setUserAgent(connection);
			// The Authorization and Date headers come from the caller and are sent unchanged.
			// Whatever signature the authorization carries is assumed to have been computed over
			// this same date, content type and URL.
			connection.setRequestProperty(HEADER_AUTHORIZATION, authorization);
			connection.setRequestProperty("Date", date);
			connection.setRequestProperty(HEADER_CONTENT_TYPE, contentType);
			connection.setRequestMethod(METHOD_PUT);

			// Unlike the API methods, this sets no socket factory, so the connection uses the
			// platform's default TLS setup.
			connection.setRequestProperty(HEADER_HOST, targetUrl.getHost());

			if (localFile != null) {
				DataOutputStream wr = new DataOutputStream(connection.getOutputStream());

				// The file is copied in 3 KB chunks, so memory use does not grow with file size. A
				// 7 KB file takes three reads of 3072, 3072 and 1024 bytes, and the next read
				// returns -1.
				final int bufferSize = 1024 * 3;
				InputStream fis = new FileInputStream(localFile);
				byte[] b = new byte[bufferSize];
				int read;
				while ((read = fis.read(b)) != -1) {
					wr.write(b, 0, read);
				}
				fis.close();
				wr.flush();

				// Getting the output stream has already connected the request, so this call
				// changes nothing. The request is sent no later than when getResponseCode reads
				// the answer.
				connection.connect();

				int responseCode = connection.getResponseCode();
				if (HttpsURLConnection.HTTP_OK != responseCode) {
					throwThetaApiException(responseCode, connection.getErrorStream());
				}

				return;
			}

		} catch (IOException | ThetaApiException e) {
			// Network and status failures are rethrown as the unchecked AmazonClientException, so
			// this method declares no checked exceptions.
			throw new AmazonClientException(e.getMessage(), e);
		}

		return;
	}
	/**
	 * PUTs with no body to the upload URL the server returned, after the same http-to-https
	 * rewrite as upload, and expects 200. The sphere_id field of the reply is returned and can be
	 * passed to createPost.
	 */
	public static String completeSphericalphotoUpload(String uploadUrl, String authorization) throws ThetaApiException {

		HttpsURLConnection connection = null;
		try {
			URL url = new URL((uploadUrl + getParamUtm()).replaceAll("http://", "https://"));

			connection = (HttpsURLConnection) url.openConnection();
			if (willIgnoreValidateCertification()) {
				ignoreValidateCertification(connection);
			}
			connection.setRequestMethod(METHOD_PUT);
			setUserAgent(connection);
			connection.setRequestProperty(HEADER_HOST, url.getHost());
			connection.setRequestProperty(HEADER_AUTHORIZATION, authorization);

			connection.connect();

			int responseCode = connection.getResponseCode();
			if (HttpsURLConnection.HTTP_OK != responseCode) {
				throwThetaApiException(responseCode, connection.getErrorStream());
			}

			JsonObject json = GSON.fromJson(new InputStreamReader(connection.getInputStream()), JsonObject.class);
			String sphereId = json.get(BODY_FIELD_SPHERE_ID).getAsString();

			return sphereId;
		} catch (IOException e) {
			throw new ThetaApiException(e);
		} catch (KeyException e) {
			throw new ThetaApiException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new ThetaApiException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * POSTs a JSON body with sphere_id, note and privacy to the posts path, optionally adding a
	 * with query parameter. Both 200 and 201 are accepted. The id, note, sphere_uri and
	 * thumbnail_uri fields of the reply fill a CreatePostResult.
	 */
	public static CreatePostResult createPost(String with, String sphereId, String note, String privacy, String authorization)
			throws ThetaApiException {
		HttpsURLConnection connection = null;
		try {
			// splitQuery returns a new mutable HashMap, so adding the with parameter below does
			// not touch any shared map.
			Map<String, String> params = splitQuery(getParamUtm());
			// An empty or null with leaves the query out, and generateUrl then returns the bare
			// posts URL.
			if (with != null && !with.isEmpty()) {
				params.put(PARAM_WITH, with);
			}
			URL url = new URL(generateUrl(getApiUrl() + URI_POSTS, params, false));

			connection = (HttpsURLConnection) url.openConnection();
			if (willIgnoreValidateCertification()) {
				ignoreValidateCertification(connection);
			}
			connection.setRequestMethod(METHOD_POST);
			setUserAgent(connection);
			connection.setRequestProperty(HEADER_HOST, url.getHost());
			connection.setRequestProperty(HEADER_AUTHORIZATION, authorization);
			connection.setRequestProperty(HEADER_CONTENT_TYPE, HEADERVALUE_CONTENT_TYPE_JSON_UTF8);
			connection.connect();

			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty(BODY_FIELD_SPHERE_ID, sphereId);
			// addProperty with a null string stores a JSON null, so a missing note or privacy is
			// sent as null rather than left out.
			jsonObject.addProperty(BODY_FIELD_NOTE, note);
			jsonObject.addProperty(BODY_FIELD_PRIVACY, privacy);
			String body = GSON.toJson(jsonObject);
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
			writer.write(body);
			writer.flush();
			writer.close();

			int responseCode = connection.getResponseCode();
			// Created and OK are both treated as success here, while initiateSphericalphotoUpload
			// accepts only 201.
			if (HttpsURLConnection.HTTP_OK != responseCode && HttpsURLConnection.HTTP_CREATED != responseCode) {
				throwThetaApiException(responseCode, connection.getErrorStream());
			}

			JsonObject json = GSON.fromJson(new InputStreamReader(connection.getInputStream()), JsonObject.class);
			CreatePostResult createPostResult = new CreatePostResult();
			createPostResult.setId(json.get(BODY_FIELD_ID).getAsLong());
			createPostResult.setNote(json.get(BODY_FIELD_NOTE).getAsString());
			createPostResult.setSphereUri(json.get(BODY_FIELD_SPHERE_URI).getAsString());
			createPostResult.setThumbnailUri(json.get(BODY_FIELD_THUMBNAIL_URI).getAsString());

			return createPostResult;
		} catch (IOException e) {
			throw new ThetaApiException(e);
		} catch (KeyException e) {
			throw new ThetaApiException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new ThetaApiException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static Map<String, String> splitQuery(String query) {
		return new HashMap<String, String>();
	}

	private static String getParamUtm() {
		return "";
	}

	/**
	 * Fetches the RSS news feed from the web host and returns the parsed items. The raw feed text
	 * is also stored in shared preferences.
	 */
	public static List<News> news(Context context) throws ThetaApiException {
		// When WifiController.isConnectedToOsc reports true, this fails at once with a
		// ThetaApiException wrapping an empty IOException, and no request is made.
		if (WifiController.isConnectedToOsc(context)) {
			throw new ThetaApiException(new IOException());
		}
		HttpsURLConnection connection = null;
		try {
			URL url = new URL(getWebUrl() + context.getString(R.string.uri_theta_news) + getParamUtm());

			connection = (HttpsURLConnection) url.openConnection();
			if (willIgnoreValidateCertification()) {
				ignoreValidateCertification(connection);
			}

			// This request sets no User-Agent, unlike the other API calls.
			connection.setRequestMethod(METHOD_GET);
			connection.setRequestProperty(HEADER_HOST, url.getHost());
			connection.connect();

			int responseCode = connection.getResponseCode();
			if (HttpsURLConnection.HTTP_OK != responseCode) {
				throwThetaApiException(responseCode, connection.getErrorStream());
			}

			String rssData = inputStreamToString(connection.getInputStream(), CHARSET_UTF8);
			// Parsing comes before storing, so a feed that fails to parse throws out of the method
			// and leaves the stored copy unchanged.
			List<News> list = RSSUtil.parseRssNews(context, rssData);
			SharedPreferences pref = context.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString(ThetaBaseActivity.getsharedPreferenceKeyNewsRss(), rssData);
			// commit() writes to disk on the calling thread before the list is returned.
			edit.commit();
			return list;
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
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The argument is used as the URL path on the API host, not as a full URL. The source field of
	 * the JSON reply is returned.
	 */
	public static String getSharedMovieSource(String uriShareUrl) throws ThetaApiException {
		// newAPIConnection either returns a connection or throws before the try, so the finally
		// below can disconnect without a null check.
		HttpURLConnection connection = newAPIConnection(METHOD_GET, uriShareUrl);

		try {
			connection.connect();

			int responseCode = connection.getResponseCode();
			if (HttpURLConnection.HTTP_OK != responseCode) {
				throwThetaApiException(responseCode, connection.getErrorStream());
			}

			return GSON.fromJson(new InputStreamReader(connection.getInputStream()), JsonObject.class).get(BODY_FIELD_SOURCE).getAsString();
		} catch (IOException e) {
			throw new ThetaApiException(e);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Builds the Authorization value as the literal OSS, a space, the key id, a colon and the
	 * signature. For example, key id K and signature S give "OSS K:S".
	 */
	private static String generateAuthorizationValue(String accessKeyId, String signature) {
		return "OSS " + accessKeyId + ":" + signature;
	}

	/**
	 * Always throws; it never returns normally. An error body shaped like {"error":{"code":"X"}}
	 * gives an exception with both the status and X. A missing stream, a body without error, or
	 * JSON that does not parse gives a status-only exception.
	 */
	private static void throwThetaApiException(int responseCode, InputStream errorStream) throws ThetaApiException {
		Timber.d("status : %d", responseCode);
		try {
			if (errorStream == null) {
				throw new ThetaApiException(responseCode);
			}
			JsonObject errorObject = GSON.fromJson(new InputStreamReader(errorStream), JsonObject.class);
			if (errorObject != null && errorObject.get(BODY_FIELD_ERROR) != null) {
				String errorCode = errorObject.getAsJsonObject(BODY_FIELD_ERROR).get(BODY_FIELD_CODE).getAsString();
				throw new ThetaApiException(responseCode, errorCode);
			} else {
				throw new ThetaApiException(responseCode);
			}
		} catch (JsonSyntaxException e) {
			throw new ThetaApiException(responseCode);
		}
	}

	/**
	 * The User-Agent is a fixed prefix followed by the installed package's versionName.
	 * NameNotFoundException, which Java requires to be handled, is wrapped in ThetaApiException.
	 */
	private static void setUserAgent(HttpsURLConnection connection) throws ThetaApiException {
		try {
			Context context = ThetaApplication.getInstance();
			String userAgent = HEADERVALUE_USER_AGENT
					+ context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
			connection.setRequestProperty(HEADER_USER_AGENT, userAgent);
		} catch (PackageManager.NameNotFoundException e) {
			throw new ThetaApiException(e);
		}
	}

	/**
	 * Compares the configured API host with a list built from the same string resource when the
	 * class loaded. It therefore returns true as long as that resource has not changed since then.
	 */
	private static boolean willIgnoreValidateCertification() throws ThetaApiException {
		return API_HOST_INTEGRATION.contains(ThetaApplication.getInstance().getString(R.string.server_apihost));
	}

	/**
	 * Gives the connection a socket factory from a fresh TLS SSLContext. Passing null key and
	 * trust managers to init makes the context use the platform defaults, and the hostname
	 * verifier is set to the platform default.
	 */
	private static void ignoreValidateCertification(HttpsURLConnection connection)
			throws NoSuchAlgorithmException, KeyManagementException {
		SSLContext sc;
		sc = SSLContext.getInstance(SECURITY_PROTOCOL);
		sc.init(null, null, new SecureRandom());
		connection.setSSLSocketFactory(sc.getSocketFactory());
		connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
	}

	/**
	 * Reads text line by line and ends every line, the last one included, with the system line
	 * separator. For example "a\r\nb" becomes "a\nb\n" on a system whose separator is \n. The
	 * stream is not closed here; callers release it by disconnecting.
	 */
	private static String inputStreamToString(InputStream inputStream, String charset) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset));
		StringBuilder stringBuilder = new StringBuilder();
		String line;
		while ((line = bufferedReader.readLine()) != null) {
			stringBuilder.append(line);
			stringBuilder.append(System.getProperty(PROPERTY_LINE_SEPARATOR));
		}
		return stringBuilder.toString();
	}

	private static HttpsURLConnection newAPIConnection(String method, String path) throws ThetaApiException {
		return newAPIConnection(method, path, EMPTY_HEADERS);
	}

	/**
	 * Builds an https URL from the configured API host and the given path, then prepares it with
	 * httpConnect. The Host header is set after the caller's headers, so it replaces any Host
	 * value in props.
	 */
	private static HttpsURLConnection newAPIConnection(String method, String path, Map<String, String> props) throws ThetaApiException {
		try {
			URL url = new URL(URI_API_SCHEME, ThetaApplication.getInstance().getString(R.string.server_apihost), path);
			HttpsURLConnection connection = httpConnect(method, props, url);
			connection.setRequestProperty(HEADER_HOST, url.getHost());
			return connection;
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
	 * Firmware requests use neither the TLS override nor a User-Agent. They follow redirects and
	 * time out after 15 seconds, both when connecting and on each read.
	 */
	private static HttpsURLConnection createHttpConnectionForFirmup(String method, URL url) throws IOException {
		HttpsURLConnection connection;
		connection = (HttpsURLConnection) url.openConnection();
		connection.setRequestMethod(method);
		connection.setInstanceFollowRedirects(true);
		connection.setReadTimeout(15000);
		connection.setConnectTimeout(15000);
		return connection;
	}

	/**
	 * GETs a firmware update descriptor from the caller's URL and returns the raw body text
	 * without parsing it. A status other than 200 becomes a ThetaApiException.
	 */
	public static String getFirmwareUpdateJson(URL url) throws ThetaApiException, UnknownHostException {
		HttpsURLConnection connection = null;
		try {
			connection = createHttpConnectionForFirmup(METHOD_GET, url);
			connection.connect();

			int responseCode = connection.getResponseCode();
			if (HttpURLConnection.HTTP_OK != responseCode) {
				throwThetaApiException(responseCode, connection.getErrorStream());
			}

			String jsonData = inputStreamToString(connection.getInputStream(), CHARSET_UTF8);
			return jsonData;
		} catch (UnknownHostException e) {
			throw e;
		} catch (IOException e) {
			throw new ThetaApiException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Streams a download into a private app file named mFile, replacing any earlier file of that
	 * name. It reports progress to the listener and checks the cancel flag before writing each
	 * chunk. Both an I/O failure and a cancel delete the file, so only a completed download leaves
	 * it in place.
	 */
	public static void request(Context context, String strurl, String mFile, FirmProgressListener listener, FirmWareCancel firmWareCancel)
			throws IOException {

		HttpURLConnection con = null;
		InputStream is = null;
		BufferedOutputStream os = null;
		try {
			con = createHttpConnectionForFirmup(METHOD_GET, new URL(strurl));

			con.connect();
			// getContentLength returns -1 when the server sends no length, and onStart then
			// receives -1.
			int dl_length = con.getContentLength();
			listener.onStart(dl_length);

			// The file is created before the response stream is opened. If opening the stream
			// fails, for example on an error status, the catch below deletes the file.
			FileOutputStream output = context.openFileOutput(mFile, Context.MODE_PRIVATE);
			os = new BufferedOutputStream(output);
			is = con.getInputStream();
			int size;
			int totalsize = 0;
			byte[] buf = new byte[4096];
			while (true) {
				size = is.read(buf);
				if (-1 == size) {
					break;
				}
				// The cancel check comes after a successful read and before the write, so the
				// chunk just read is dropped. The loop then ends normally, and the finally block
				// deletes the partial file.
				if (firmWareCancel.isCancelFlg()) {
					break;
				}
				os.write(buf, 0, size);
				totalsize += size;
				// The listener gets the running byte total, not the chunk size. For example,
				// chunks of 4096 and 1000 bytes report 4096 and then 5096.
				listener.onProgress(totalsize);
			}
			os.flush();
		} catch (IOException e) {
			// Closing here releases the file before deleteFile runs. The finally block may then
			// close the same streams again, which is allowed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException closeError) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException closeError) {
				}
			}
			// Discard the partially downloaded file
			context.deleteFile(mFile);
			throw e;
		} finally {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
				}
			}
			if (os != null) {
				try {
					os.close();
					os = null;
				} catch (IOException e) {
				}
			}
			if (con != null) {
				con.disconnect();
				con = null;
			}
			// Runs after the streams are closed, so a cancelled download's file is deleted whether
			// the loop ended by cancel or by an exception.
			if (firmWareCancel.isCancelFlg()) {
				context.deleteFile(mFile);
			}
		}
	}

	/**
	 * Asks the web host's firmware download path, followed by mFile, for its size and returns the
	 * Content-Length. It returns -1 if the server sends no length.
	 */
	public static int getFirmwareSize(Context context, String mFile) throws ThetaApiException {
		HttpURLConnection con = null;
		int size = 0;

		String strurl = new String(context.getString(R.string.server_protocol) + context.getString(R.string.server_webhost)
				+ context.getString(R.string.server_download_firmware)) + mFile
				+ getParamUtm();

		try {
			con = createHttpConnectionForFirmup(METHOD_GET, new URL(strurl));

			con.connect();
			// getResponseCode is called but its value is never checked, so an error reply still
			// yields the length of that error's body.
			con.getResponseCode();

			size = con.getContentLength();
		} catch (IOException e) {
			throw new ThetaApiException(e);
		} finally {
			if (con != null) {
				con.disconnect();
				con = null;
			}
		}
		return size;
	}

}
