/*
 * Runs the share screen's work: trimming and converting video, signing in with Facebook, Twitter
 * or Weibo and trading that login for an access token through loginTheta360, uploading a spherical
 * photo and creating a post, and shaping notes for Twitter and Weibo. Results reach the UI only
 * through the MutableLiveData fields, most of them wrapped in Event. A share needs a saved access
 * token: startShare signs a POST with it, uploads the file and a metadata file to S3 with the
 * session credentials that come back, then signs a PUT and a POST to finish the post. The
 * coroutines that are still running are kept in fields so that cancelWrite and stopShare can
 * cancel them.
 */
package com.galvitro.ui.share

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.galvitro.R
import com.galvitro.common.event.Event
import com.galvitro.common.results.AwsPutFileResult
import com.galvitro.common.results.PostResult
import com.galvitro.common.results.SignUpResult
import com.galvitro.common.results.SnsLoginResult
import com.galvitro.common.results.Theta360LoginResult
import com.galvitro.common.utils.AwsUtil
import com.galvitro.convertlibrary.Convert
import com.galvitro.convertlibrary.Trimmer
import com.galvitro.convertlibrary.values.ConvertResult
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.NetworkRepository
import com.galvitro.di.repository.PhotoRepository
import com.galvitro.di.repository.ShareRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.UrlRepository
import com.galvitro.exiflibrary.dualfish.common.DualFishParameters
import com.galvitro.spherelibrary.snapshot.GLSphereSnapShot
import com.galvitro.thetalibrary.http.request.PostRequest
import com.galvitro.thetalibrary.http.request.PostUserRequest
import com.galvitro.thetalibrary.http.response.CreatePostResponse
import com.galvitro.thetalibrary.http.response.PostUserResponse
import com.galvitro.thetalibrary.objects.TwitterItem
import com.galvitro.thetalibrary.objects.WeiboItem
import com.galvitro.thetalibrary.objects.signin.Credentials
import com.galvitro.thetalibrary.objects.signin.EditMedia
import com.galvitro.thetalibrary.objects.signin.Theta360AccessToken
import com.galvitro.thetalibrary.values.PostErrors
import com.galvitro.thetalibrary.values.Sns
import com.galvitro.ui.share.setTwitterState as exchangeTwitterToken
import com.twitter.twittertext.TwitterTextConfiguration
import com.twitter.twittertext.TwitterTextParser

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File
import java.net.URL
import java.net.URLEncoder
import java.security.Key
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap
import java.util.UUID

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject

import kotlin.text.Charsets.UTF_8

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

import twitter4j.BASE64Encoder
import twitter4j.auth.OAuthAuthorization
import twitter4j.TwitterException
import twitter4j.auth.RequestToken

/**
 * Hilt-injected ViewModel whose work runs in viewModelScope, so it ends when the ViewModel is
 * cleared. Every outcome is reported through postValue, so methods can be called from any thread.
 */
class ShareViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val networkRepository: NetworkRepository,
    internal val sharedRepository: SharedRepository,
    internal val shareRepository: ShareRepository,
    private val loginManager: LoginManager,
    internal val photoRepository: PhotoRepository,
    private val callbackManager: CallbackManager,
    private val contentResolver: ContentResolver,
    internal val firebaseRepository: FirebaseRepository,
    private val urlRepository: UrlRepository,
) : ViewModel() {

    // convert lib
    internal var convert: Convert? = null
    /**
     * convert and trimmer stay set after their work is launched so that cancelWrite can reach and
     * cancel them. cancelWrite nulls both fields afterwards.
     */
    internal var trimmer: Trimmer? = null

    /**
     * Kept so that stopShare can cancel the upload and post chain that startShare starts.
     */
    private var postJob: Job? = null
    /**
     * Kept so that stopShare can cancel the SNS posting that postSns starts.
     */
    private var postSnsJob: Job? = null

    /**
     * Progress values for the trim; this class never posts to it, so only the listeners or the
     * convert library can fill it.
     */
    val progressTrimmerLiveData: MutableLiveData<Int> = MutableLiveData()
    val progressConvertLiveData: MutableLiveData<Int> = MutableLiveData()
    /**
     * Gets CANCELLED from cancelWrite; any other result can only come from outside this class,
     * such as the listeners.
     */
    val trimmingResultLiveData: MutableLiveData<Event<ConvertResult>> = MutableLiveData()
    val convertResultLiveData: MutableLiveData<Event<ConvertResult>> = MutableLiveData()
    /**
     * Carries the outcome of the Facebook, Twitter request-token and Weibo authorize steps, which
     * come before loginTheta360.
     */
    val snsLoginLiveData: MutableLiveData<Event<SnsLoginResult>> = MutableLiveData()
    /**
     * Gets Success or an Error that keeps the SNS token and service, from loginTheta360 only.
     */
    val theta360LiveData: MutableLiveData<Event<Theta360LoginResult>> = MutableLiveData()
    /**
     * Reports the startShare chain as repeated Progress(1) steps, then one Success or Failed.
     */
    val shareResultLiveData: MutableLiveData<Event<PostResult>> = MutableLiveData()
    val postSnsResultLiveData = MutableLiveData<Event<PostResult>>()
    /**
     * Holds the saved Twitter screen name, or "" when no setting is saved or after
     * clearTwitterShareSetting.
     */
    val twUserNameLiveData: MutableLiveData<String> = MutableLiveData()
    val wbUserNameLiveData: MutableLiveData<String> = MutableLiveData()
    val wbSignInResultLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val signUpLiveData: MutableLiveData<Event<SignUpResult>> = MutableLiveData()
    /**
     * Set to true while a network step runs and to false when it ends, on both the success and the
     * failure paths.
     */
    val progressSpinnerLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val thumbnailLiveData = MutableLiveData<Event<Unit>>()

    /**
     * The Trimmer is built inside viewModelScope, and the built instance is stored in trimmer so
     * that cancelWrite can cancel it. Results are routed through TrimVideoListener, which is given
     * outputUri.
     */
    fun trimVideo(
        inputUri: Uri,
        outputUri: Uri,
        startTime: Long,
        endTime: Long,
        dualFishParameters: DualFishParameters?,
    ) {
        viewModelScope.launch {
            // The listener gets this ViewModel and outputUri, so that it can report back into this
            // class's LiveData.
            val listener = TrimVideoListener(this@ShareViewModel, outputUri)
            trimmer = Trimmer(
                context,
                inputUri,
                FILE_NAME_TRIMMED,
                startTime,
                endTime,
                dualFishParameters,
                listener,
            )
        }
    }

    /**
     * Works the same way as trimVideo: the Convert instance is stored for cancelWrite, and
     * ConvertListener gets outputUri for its results.
     */
    fun convertVideo(inputUri: Uri, outputUri: Uri) {
        viewModelScope.launch {
            val listener = ConvertListener(this@ShareViewModel, outputUri)
            convert = Convert(context, inputUri, FILE_NAME_CONVERTED, listener)
        }
    }

    /**
     * Cancels whichever of convert and trimmer exists, clears both fields, and then posts
     * CANCELLED to both result streams even when neither job was running.
     */
    fun cancelWrite() {
        viewModelScope.launch {
            convert?.cancel()
            convert = null
            trimmer?.cancel()
            trimmer = null
            trimmingResultLiveData.postValue(Event(ConvertResult.CANCELLED))
            convertResultLiveData.postValue(Event(ConvertResult.CANCELLED))
        }
    }

    /**
     * Logs out first so that each call starts a fresh Facebook login, then registers the result
     * callback on the shared callbackManager before the login starts. Read permissions are an
     * empty list.
     */
    fun loginFacebook(fragment: Fragment) {
        loginManager.logOut()
        loginManager.registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    Timber.d("facebook login success")
                    // When the profile is already cached, the name is saved and the Facebook token
                    // goes straight to loginTheta360. profile.name!! throws if the profile has no
                    // name.
                    val profile = Profile.getCurrentProfile()
                    if (profile != null) {
                        sharedRepository.saveFacebookUserName(profile.name!!)
                        loginTheta360(result.accessToken.token, Sns.FACEBOOK)
                    } else {
                        // Without a cached profile, the profile is fetched and
                        // FacebookProfileTracker is left to continue the login with this result.
                        val profileTracker = FacebookProfileTracker(
                            this@ShareViewModel,
                            result,
                        )
                        Profile.fetchProfileForCurrentAccessToken()
                        profileTracker.startTracking()
                    }
                }

                // Cancelling and failing both post the same SnsLoginResult.Error, so the UI cannot
                // tell the two apart.
                override fun onCancel() {
                    Timber.d("facebook login cancel")
                    snsLoginLiveData.postValue(Event(SnsLoginResult.Error))
                }

                override fun onError(error: FacebookException) {
                    Timber.d("facebook login error")
                    snsLoginLiveData.postValue(Event(SnsLoginResult.Error))
                }
            }
        )
        loginManager.logInWithReadPermissions(fragment, callbackManager, emptyList())
    }

    /**
     * Exchanges an SNS token for an account token through the network repository. On success, the
     * credential and account name are saved and Success is posted. On failure, the Error keeps the
     * token and service, which are the same values that signUp takes.
     */
    fun loginTheta360(token: String, sns: Sns) {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            val theta360AccessToken = networkRepository.getTheta360AccessToken(token, sns)
            // Off before the result: ShareActivity swaps the screen that shows the spinner on it.
            progressSpinnerLiveData.postValue(false)
            if (theta360AccessToken != null) {
                sharedRepository.saveAccessToken(theta360AccessToken.credential)
                sharedRepository.saveAccountName(theta360AccessToken.user.name)
                theta360LiveData.postValue(Event(Theta360LoginResult.Success))
            } else {
                theta360LiveData.postValue(Event(Theta360LoginResult.Error(token, sns)))
            }
        }
    }

    /**
     * With a saved Twitter setting, the saved token and secret are turned into a signed OAuth
     * header, and that header is what loginTheta360 sends as the token. Without one, a request
     * token for callBackUrl is fetched and handed to the UI as SnsLoginResult.Success.
     */
    fun loginTwitter(oAuthAuthorization: OAuthAuthorization, callBackUrl: String) {
        val twitterItem = sharedRepository.loadTwitterShareSetting()
        if (sharedRepository.loadTwitterShareSetting() != null) {
            val twitterAuth = makeTwitterAuthorization(
                twitterItem!!.token,
                twitterItem.tokenSecret,
                "GET",
            )
            loginTheta360(twitterAuth, Sns.TWITTER)
        } else {
            viewModelScope.launch {
                progressSpinnerLiveData.postValue(true)
                val requestToken = try {
                    // getOAuthRequestToken makes a blocking network call, so it runs off the main
                    // dispatcher.
                    withContext(Dispatchers.Default) {
                        oAuthAuthorization.getOAuthRequestToken(callBackUrl)
                    }
                } catch (e: TwitterException) {
                    Timber.d(e, "twitter request token error")
                    progressSpinnerLiveData.postValue(false)
                    snsLoginLiveData.postValue(Event(SnsLoginResult.Error))
                    return@launch
                }
                progressSpinnerLiveData.postValue(false)
                snsLoginLiveData.postValue(Event(SnsLoginResult.Success(requestToken)))
            }
        }
    }

    /**
     * A saved Weibo token is reused only while loadIsWeiboTokenExpired is false. Otherwise
     * authorizeWeiboToken runs on Dispatchers.Default and its result goes to the UI as
     * WeiboSuccess.
     */
    fun loginWeibo() {
        val weiboItem = sharedRepository.loadWeiboShareSetting()
        if (sharedRepository.loadWeiboShareSetting() != null &&
            !sharedRepository.loadIsWeiboTokenExpired()
        ) {
            loginTheta360(weiboItem!!.token, Sns.WEIBO)
        } else {
            viewModelScope.launch {
                progressSpinnerLiveData.postValue(true)
                val weiboOAuth = withContext(Dispatchers.Default) {
                    authorizeWeiboToken()
                }
                progressSpinnerLiveData.postValue(false)
                snsLoginLiveData.postValue(Event(SnsLoginResult.WeiboSuccess(weiboOAuth)))
            }
        }
    }

    fun getTwitterShareSetting(): TwitterItem? {
        return sharedRepository.loadTwitterShareSetting()
    }

    fun getWeiboShareSetting(): WeiboItem? {
        return sharedRepository.loadWeiboShareSetting()
    }

    /**
     * Posts the screen name only when both token and secret are non-empty. A saved setting with an
     * empty token or secret posts nothing, and no saved setting posts "".
     */
    fun setTwitterState() {
        getTwitterShareSetting()?.let {
            if (0 < it.token.length && 0 < it.tokenSecret.length) {
                twUserNameLiveData.postValue(it.screenName)
            }
        } ?: run {
            twUserNameLiveData.postValue("")
        }
    }

    /**
     * Runs the token exchange for a returned OAuth verifier. isNeedLoginTheta360 is passed through
     * to it unchanged.
     */
    fun setTwitterState(
        oAuthAuthorization: OAuthAuthorization,
        requestToken: RequestToken,
        oAuthVerifier: String,
        isNeedLoginTheta360: Boolean,
    ) {
        viewModelScope.launch {
            // The alias reaches the top-level setTwitterState imported above. An unaliased call
            // with these arguments would resolve to this member itself and recurse.
            exchangeTwitterToken(
                oAuthAuthorization,
                requestToken,
                oAuthVerifier,
                isNeedLoginTheta360,
            )
        }
    }

    /**
     * Works like setTwitterState(): it posts the name for a non-empty token, nothing for a saved
     * setting with an empty token, and "" when no setting is saved.
     */
    fun setWeiboState() {
        getWeiboShareSetting()?.let {
            if (0 < it.token.length) {
                wbUserNameLiveData.postValue(it.screenName)
            }
        } ?: run {
            wbUserNameLiveData.postValue("")
        }
    }

    /**
     * Trades an authorization code for a token on Dispatchers.Default, then updates the user on
     * Dispatchers.IO. When the token comes back null, the method stops without posting anything.
     */
    fun setWeiboState(code: String, isNeedLoginTheta360: Boolean, isWeibo: Boolean) {
        viewModelScope.launch {
            val weiboAccessToken = withContext(Dispatchers.Default) {
                fetchWeiboAccessToken(code)
            }
            weiboAccessToken?.let { wbAccessToken ->
                withContext(Dispatchers.IO) {
                    updateWeiboUser(
                        wbAccessToken,
                        isNeedLoginTheta360,
                        isWeibo,
                    )
                }
            }
        }
    }

    /**
     * Clears the stored setting and posts "" so the UI shows no Twitter account.
     */
    fun clearTwitterShareSetting() {
        sharedRepository.clearTwitterShareSetting()
        twUserNameLiveData.postValue("")
    }

    fun clearWeiboShareSetting() {
        sharedRepository.clearWeiboShareSetting()
        wbUserNameLiveData.postValue("")
    }

    /**
     * Without a saved access token, Failed is posted at once. With one, each request is signed
     * with its secretAccessKey. A full success posts Progress(1) four times before Success: after
     * the initial upload, after the equirectangular upload, after both S3 uploads and after the
     * complete call.
     */
    fun startShare(comment: String, file: File) {
        val accessToken = sharedRepository.loadAccessToken()
        if (accessToken != null) {
            postJob = viewModelScope.launch {
                val postUrl = urlRepository.getSphericalPhotosUrl()
                // The path and the query both come from the same URL. The signed query map has to
                // match the query that is actually sent, or the signature will not verify.
                val path = URL(postUrl).path
                val query = URL(postUrl).query
                val queryMap = urlRepository.splitQuery(query)
                val authorization = makeGenerate(
                    accessToken.secretAccessKey,
                    "POST",
                    URL(postUrl).host,
                    path,
                    queryMap,
                )
                val initialSphericalPhotoResponse = networkRepository.initialSphericalPhotoUpload(
                    postUrl,
                    generateAuthorizationValue(accessToken.accessKeyId, authorization),
                )
                // A null response means the initial upload failed. Only this branch of the chain
                // posts the failure itself.
                if (initialSphericalPhotoResponse != null) {
                    shareResultLiveData.postValue(Event(PostResult.Progress(1)))
                    val awsResult = putFileInAwsServer(
                        initialSphericalPhotoResponse.credentials,
                        initialSphericalPhotoResponse.editMedia,
                        file,
                    )
                    // When the upload fails, putFileInAwsServer has already posted Failed, so
                    // nothing more is posted here.
                    if (awsResult is AwsPutFileResult.Success) {
                        shareResultLiveData.postValue(Event(PostResult.Progress(1)))
                        createPostInTheta360(
                            accessToken,
                            initialSphericalPhotoResponse.edit,
                            comment,
                        )
                    }
                } else {
                    shareResultLiveData.postValue(Event(PostResult.Failed(PostErrors.CREATE_POST_ERROR)))
                }
            }
        } else {
            shareResultLiveData.postValue(Event(PostResult.Failed(PostErrors.CREATE_POST_ERROR)))
        }
    }

    /**
     * Starts the posting in a job that stopShare can cancel. The inner postSns call has a
     * different parameter order, so it resolves to another postSns and not back to this method.
     */
    fun postSns(
        postResponse: CreatePostResponse,
        isPostTwitter: Boolean,
        isPostWeibo: Boolean,
        isPostWechat: Boolean,
        shareFile: File,
        fragment: FragmentManager,
    ) {
        postSnsJob = viewModelScope.launch {
            postSns(
                isPostTwitter,
                postResponse,
                isPostWeibo,
                shareFile,
                isPostWechat,
                fragment,
            )
        }
    }

    /**
     * Cancels and waits for the post job first, then the SNS job, and only then clears the fields.
     */
    fun stopShare() {
        viewModelScope.launch(Dispatchers.IO) {
            postJob?.cancelAndJoin()
            postSnsJob?.cancelAndJoin()
            postJob = null
            postSnsJob = null
        }
    }

    /**
     * Registers a new account for the chosen service while the spinner is shown. For Twitter, the
     * request is signed with a fresh OAuth header built from the saved setting. Any other service
     * ends the spinner without posting a result.
     */
    fun signUp(accessToken: String?, name: String, sns: Sns) {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            val postUserRequest: PostUserResponse? = when (sns) {
                Sns.FACEBOOK -> {
                    PostUserRequest(
                        name,
                        Locale.getDefault().toString(),
                        TimeZone.getDefault().id,
                    )
                    // accessToken!! and, in the Twitter branch, twitterItem!! throw when that
                    // input is missing.
                    networkRepository.signUpFacebook(accessToken!!, name)
                }
                Sns.TWITTER -> {
                    val twitterItem = sharedRepository.loadTwitterShareSetting()
                    val authHeader = makeTwitterAuthorization(
                        twitterItem!!.token,
                        twitterItem.tokenSecret,
                        "GET",
                    )
                    networkRepository.signUpTwitter(name, authHeader)
                }
                Sns.WEIBO -> {
                    networkRepository.signUpWeibo(accessToken!!, name)
                }
                else -> {
                    progressSpinnerLiveData.postValue(false)
                    return@launch
                }
            }
            // A null response becomes SignUpResult.Error, and the spinner is turned off on both
            // outcomes.
            if (postUserRequest != null) {
                signUpLiveData.postValue(Event(SignUpResult.Success(postUserRequest)))
            } else {
                signUpLiveData.postValue(Event(SignUpResult.Error))
            }
            progressSpinnerLiveData.postValue(false)
        }
    }

    /**
     * Runs on the calling thread: it decodes the full image, renders a view of the sphere at the
     * given yaw and pitch, and writes it to THUMBNAIL_FILE_NAME in app-private storage. fileUri!!
     * throws when the entity has no URI. The notify event is posted even when the stream could not
     * be opened.
     */
    fun createThumbnail(thetaEntity: ThetaEntity, yaw: Float, pitch: Float) {
        val fileUri = Uri.parse(thetaEntity.fileUri!!)
        contentResolver.openInputStream(fileUri).use { inputStream ->
            if (inputStream != null) {
                val decodedBitmap = BitmapFactory.decodeStream(inputStream)

                val rotatedBitmap = GLSphereSnapShot.capture(
                    context,
                    decodedBitmap,
                    0.0f,
                    0.0f,
                    yaw,
                    pitch,
                    220.0f,
                    256,
                    256,
                )
                // The source bitmap is recycled as soon as the snapshot exists, because it is not
                // needed again.
                decodedBitmap.recycle()

                // MODE_PRIVATE replaces any earlier thumbnail. JPEG quality 100 keeps full
                // quality.
                context.openFileOutput(
                    THUMBNAIL_FILE_NAME,
                    Context.MODE_PRIVATE,
                ).use {
                    rotatedBitmap.compress(
                        Bitmap.CompressFormat.JPEG,
                        100,
                        it,
                    )
                }
                rotatedBitmap.recycle()
            }
        }
        thumbnailLiveData.postValue(Event(Unit))
    }

    /**
     * Builds one S3 client from the temporary session credentials, with the region taken from the
     * equirectangular URI, and uses it for both uploads. The metadata upload sends the file from
     * shareRepository.createFile(). It returns the metadata result, or Error when the first upload
     * fails.
     */
    private suspend fun putFileInAwsServer(
        credentials: Credentials,
        editMedia: EditMedia,
        file: File,
    ): AwsPutFileResult {
        val equirectangularUri = editMedia.equirectangular.uri
        val sessionCredentials = BasicSessionCredentials(
            credentials.accessKeyId,
            credentials.secretAccessKey,
            credentials.sessionToken,
        )
        val awsClient = AmazonS3Client(
            sessionCredentials,
            Region.getRegion(AwsUtil.getRegion(equirectangularUri)),
        )
        val equirectangularResult = shareRepository.putFile(
            awsClient,
            equirectangularUri,
            file,
        )
        // The metadata upload happens only after the equirectangular file is stored. Its failure
        // is posted here as well before it is returned.
        if (equirectangularResult !is AwsPutFileResult.Success) {
            shareResultLiveData.postValue(Event(PostResult.Failed(PostErrors.CREATE_POST_ERROR)))
            return AwsPutFileResult.Error
        } else {
            shareResultLiveData.postValue(Event(PostResult.Progress(1)))
        }

        val metadataUri = editMedia.metadata.uri
        val metadataFile = shareRepository.createFile()
        val metadataResult = shareRepository.putFile(
            awsClient,
            metadataUri,
            metadataFile,
        )
        // A failed metadata upload posts Failed and still returns its own result, which stops
        // startShare before createPostInTheta360.
        if (metadataResult !is AwsPutFileResult.Success) {
            shareResultLiveData.postValue(Event(PostResult.Failed(PostErrors.CREATE_POST_ERROR)))
        }
        return metadataResult
    }

    /**
     * Finishes the share in two signed calls. A PUT on the edit URL, with the UTM parameter added,
     * completes the upload and returns sphereId. A POST then creates the post with that id, the
     * comment and "public". A null response at either step posts Failed.
     */
    private suspend fun createPostInTheta360(
        accessToken: Theta360AccessToken,
        editUrl: String,
        comment: String,
    ) {
        val putUrl = urlRepository.makeUrlWithUtmParameter(editUrl)
        val putAuthorization = makeGenerate(
            accessToken.secretAccessKey,
            "PUT",
            URL(putUrl).host,
            URL(putUrl).path,
            urlRepository.splitQuery(URL(putUrl).query),
        )
        val completeSphericalPhotoResponse = networkRepository.completeSphericalPhotoUpload(
            putUrl,
            generateAuthorizationValue(accessToken.accessKeyId, putAuthorization),
        )
        if (completeSphericalPhotoResponse == null) {
            shareResultLiveData.postValue(Event(PostResult.Failed(PostErrors.CREATE_POST_ERROR)))
            return
        }
        shareResultLiveData.postValue(Event(PostResult.Progress(1)))

        // The same queryMap both builds the post URL and is signed below, so the signature covers
        // the query that is actually sent.
        val queryMap = urlRepository.splitQuery()
        val sphericalPhotosPostUrl = urlRepository.getSphericalPhotosPostUrl()
        val backPostUrl = urlRepository.generateUrl(sphericalPhotosPostUrl, queryMap)

        val postAuthorization = makeGenerate(
            accessToken.secretAccessKey,
            "POST",
            URL(backPostUrl).host,
            URL(backPostUrl).path,
            queryMap,
        )
        val createPostResponse = networkRepository.createPost(
            backPostUrl,
            generateAuthorizationValue(accessToken.accessKeyId, postAuthorization),
            PostRequest(
                completeSphericalPhotoResponse.sphereId,
                comment,
                "public",
            ),
        )
        if (createPostResponse != null) {
            shareResultLiveData.postValue(Event(PostResult.Success(createPostResponse)))
        } else {
            shareResultLiveData.postValue(Event(PostResult.Failed(PostErrors.CREATE_POST_ERROR)))
        }
    }

    /**
     * Builds the header value as the fixed scheme word, then the key ID and the signature joined
     * by ":". For example, key "K" and signature "S" give "APE K:S".
     */
    private fun generateAuthorizationValue(key: String, authorization: String): String {
        return "APE " + key + ":" + authorization
    }

    /**
     * Signs a request as HMAC-SHA256 over the method, host, URL-encoded path and sorted query. For
     * example, POST to host h, path "/a", with {b=2, a=1} signs "POST\nh\n%2Fa\na=1&b=2". A null
     * map leaves nothing after the last newline.
     */
    private fun makeGenerate(
        secretAccessKey: String,
        method: String,
        requestDomain: String,
        requestAction: String,
        parametersInfo: Map<String, String>?,
    ): String {
        // trimIndent drops the first blank line and the trailing indent line but keeps the empty
        // line before it, so the text ends in a newline that the query follows.
        var signContent = """
          $method
          $requestDomain
          ${URLEncoder.encode(requestAction, UTF_8.toString())}

          """.trimIndent()
        if (parametersInfo != null) {
            // TreeMap orders keys by their natural order, which gives the sorted query the
            // signature expects. Every key and value is URL-encoded, and the pairs are joined by
            // "&" with none after the last pair.
            val map = TreeMap(parametersInfo)
            val keys = map.keys
            val iterator = keys.iterator()
            while (iterator.hasNext()) {
                val key = iterator.next()
                signContent += URLEncoder.encode(
                    key,
                    UTF_8.toString(),
                ) + "=" + URLEncoder.encode(map[key]!!, UTF_8.toString())
                if (iterator.hasNext()) {
                    signContent += "&"
                }
            }
        }
        return getHmacSha256(signContent, secretAccessKey)
    }

    private fun getHmacSha256(sign: String, secretKey: String): String {
        val key: Key = SecretKeySpec(secretKey.toByteArray(UTF_8), "HmacSHA256")
        val hmacSha256 = Mac.getInstance("HmacSHA256")
        hmacSha256.init(key)
        // Base64.DEFAULT adds a line break at the end; trim removes it so the value fits in a
        // header.
        return Base64.encodeToString(hmacSha256.doFinal(sign.toByteArray(UTF_8)), Base64.DEFAULT)
            .trim()
    }

    /**
     * Appends the URL with its UTM parameters to the note and checks the result with twitter-text.
     * When the result is too long, the note is cut to the valid range and the URL is put back. If
     * the note held the public hashtag, that hashtag is put back before the URL.
     */
    internal fun makeTweetNote(note: String, uri: String): String {
        val hashTag = context.getString(R.string.text_share_hash_tag_theta360)
        val utmParam = context.getString(R.string.param_utm_source_and_medium_twitter)
        val urlWithUtmParameter = uri + utmParam
        val hashTagOn = note.contains(hashTag)
        var postComment = "$note $urlWithUtmParameter"
        val twitterConfig = getTwitterConfig(hashTagOn)
        val parsedResult = TwitterTextParser.parseTweet(postComment, twitterConfig)
        if (!parsedResult.isValid) {
            // The valid range is measured on the whole comment, so its end is clamped to the note.
            // For example, a range ending at 255 on a 250-character note keeps all 250 characters.
            val validText = note.substring(
                parsedResult.validTextRange.start,
                minOf(parsedResult.validTextRange.end + 1, note.length),
            )
            postComment = if (hashTagOn) {
                "$validText $hashTag $urlWithUtmParameter"
            } else {
                "$validText $urlWithUtmParameter"
            }
        }
        return postComment
    }

    /**
     * Keeps note, space and URL within 140 characters by cutting the overflow from the end of the
     * note. For example, a 130-character note with a 30-character URL gives 161 characters, so 21
     * are cut and the result is 109+1+30=140.
     */
    internal fun makeWeiboNote(note: String, uri: String): String {
        val utmParam = context.getString(R.string.param_utm_source_and_medium_weibo)
        val urlWithUtmParameter = uri + utmParam
        val postComment = "$note $urlWithUtmParameter"
        if (postComment.length > 140) {
            val subCounts = postComment.length - 140
            return "${note.substring(
                0,
                note.length - subCounts,
            )} $urlWithUtmParameter"
        }
        return postComment
    }

    /**
     * Uses twitter-text version 2 weighting, with scale 100 and default weight 200, so characters
     * outside the default ranges count double. Every URL counts as 23. The limit is 246 when the
     * hashtag is present and 256 otherwise.
     */
    private fun getTwitterConfig(hashTagOn: Boolean) = TwitterTextConfiguration.Builder()
        .setVersion(2)
        .setMaxWeightedTweetLength(if (hashTagOn) 246 else 256)
        .setScale(100)
        .setDefaultWeight(200)
        .setTransformedURLLength(23)
        .setRanges(TwitterTextConfiguration.getDefaultConfig().ranges)
        .build()

    /**
     * Builds an OAuth 1.0 HMAC-SHA1 header for the verify_credentials URL with a random nonce and
     * the time in seconds (12,345 ms gives "12"). TreeMap keeps the parameters in key order for
     * both the header and the signed string. The signing key is the consumer secret, "&" and the
     * token secret.
     */
    internal fun makeTwitterAuthorization(
        token: String,
        tokenSecret: String,
        method: String,
    ): String {
        val parameters = TreeMap<String, String>()
        parameters["oauth_consumer_key"] = context.getString(R.string.twitter_consumer_key)
        parameters["oauth_nonce"] = UUID.randomUUID().toString()
        parameters["oauth_signature_method"] = "HMAC-SHA1"
        parameters["oauth_timestamp"] = (System.currentTimeMillis() / 1000).toString()
        parameters["oauth_version"] = "1.0"
        parameters["oauth_token"] = token
        val header = StringBuilder("OAuth ")
        // Each pair is written as key="value", followed by a comma, so the signature added last
        // closes the header without a comma after it.
        for ((key, value) in parameters) {
            header.append("$key=")
            header.append("\"$value\",")
        }
        val parameter = StringBuilder()
        for ((key, value) in parameters) {
            parameter.append(key)
            parameter.append("=")
            parameter.append(value)
            parameter.append("&")
        }
        // Drops the "&" that follows the last pair.
        val parameterString =
            parameter.toString().substring(0, parameter.length - 1)
        val requestUrl =
            "https://api.twitter.com/1.1/account/verify_credentials.json"
        // The base string is the method, the encoded URL and the percent-encoded parameter string,
        // joined by "&".
        val data = "$method&" +
            URLEncoder.encode(requestUrl, UTF_8.toString()) + "&" +
            signatureEncode(parameterString)
        val signature = getSignature(
            data,
            context.getString(R.string.twitter_consumer_secret) + "&" + tokenSecret,
        )
        header.append("oauth_signature=").append("\"$signature\"")
        return header.toString()
    }

    /**
     * Percent-encodes the UTF-8 bytes: the unreserved ASCII characters are kept, and every other
     * byte becomes "%" plus two uppercase hex digits. For example, "=" gives %3D, a space gives
     * %20, and byte 0xC3 gives %C3.
     */
    private fun signatureEncode(string: String): String {
        val rawBytes = string.toByteArray(UTF_8)
        val ret = StringBuffer()
        for (c in rawBytes) {
            val curChar = c.toInt().toChar()
            if (UNRESERVEDCHARS.indexOf(curChar.toString()) >= 0) {
                ret.append(curChar.toString())
                continue
            } else {
                val i = c.toUByte().toInt()
                var i2 = c.toUByte().toInt()
                if (i <= 0) {
                    i2 += 256
                }
                var chars = Integer.toHexString(i2).uppercase(Locale.ROOT)
                // Pads single hex digits, so that byte 0x0A gives %0A and not %A.
                if (chars.length == 1) {
                    chars = "0$chars"
                }
                ret.append("%$chars")
            }
        }
        return ret.toString()
    }

    /**
     * Computes HMAC-SHA1 with the combined key, then Base64-encodes the result and URL-encodes it,
     * so that "+", "/" and "=" can sit inside the quoted header value.
     */
    private fun getSignature(signatureBaseString: String, key: String): String {
        val hmacSha1 = Mac.getInstance(ALGORITHM)
        val foo = SecretKeySpec(key.toByteArray(UTF_8), ALGORITHM)
        hmacSha1.init(foo)
        val dataBytes = signatureBaseString.toByteArray(UTF_8)
        val sigBytes = hmacSha1.doFinal(dataBytes)
        val signature = BASE64Encoder.encode(sigBytes)
        return URLEncoder.encode(signature, UTF_8.toString())
    }

    /**
     * Replaces an empty note with the default note. A note that is only the enabled public
     * hashtag, only the enabled local hashtag, or both hashtags separated by a space (with both
     * switches on) gets the default note put in front, for example "default #tag". Any other note
     * is returned unchanged.
     */
    internal fun createNote(note: String): String {
        var postComment = note
        val isAddPublicHashTag = sharedRepository.loadHashTagSwitch()
        val isAddLocalHashTag = sharedRepository.loadLocalHashTagSwitch()
        val publicHashTag = context.getString(R.string.text_share_hash_tag_theta360)
        val localHashTag = shareRepository.getHashTag()
        if (postComment.isEmpty()) {
            postComment = context.getString(R.string.text_note_default)
        } else if (postComment == publicHashTag && isAddPublicHashTag ||
            postComment == localHashTag && isAddLocalHashTag ||
            postComment == "$publicHashTag $localHashTag" && isAddPublicHashTag &&
            isAddLocalHashTag
        ) {
            postComment =
                "${context.getString(R.string.text_note_default)} $postComment"
        }
        return postComment
    }

    companion object {
        /**
         * The trim and the convert write to different temporary names, so neither output replaces
         * the other.
         */
        const val FILE_NAME_CONVERTED = "temp_exported1.mp4"
        const val FILE_NAME_TRIMMED = "temp_exported2.mp4"
        const val THUMBNAIL_FILE_NAME = "thumbnail.jpg"
        /**
         * The RFC 3986 unreserved characters, which signatureEncode leaves unescaped.
         */
        private const val UNRESERVEDCHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.~"
        private const val ALGORITHM = "HmacSHA1"
    }
}
