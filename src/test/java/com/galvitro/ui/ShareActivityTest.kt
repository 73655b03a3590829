package com.galvitro.ui

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.test.core.app.ApplicationProvider
import com.galvitro.R
import com.galvitro.ThetaApplication
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.exiflibrary.utils.XmpUtil
import com.galvitro.start.Phone
import com.galvitro.start.PhoneTestRunner
import com.galvitro.thetalibrary.http.response.CreatePostResponse
import com.galvitro.thetalibrary.objects.signin.Theta360AccessToken
import com.galvitro.thetalibrary.values.Share
import com.galvitro.thetalibrary.values.Sns
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.ui.dialog.ShareDialog
import com.galvitro.ui.main.MainFragment
import com.galvitro.ui.share.Album
import com.galvitro.ui.share.S3Front
import com.galvitro.ui.share.ShadowGLSphereSnapShot
import com.galvitro.ui.share.ShadowWXAPIFactory
import com.galvitro.ui.share.ShareImageFragment
import com.galvitro.ui.share.ShareSignUpFragment
import com.galvitro.ui.share.ShareVideoFragment
import com.galvitro.ui.share.ShareViewModel
import com.galvitro.ui.share.onMobileData
import com.galvitro.ui.share.twitter4jAt
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.net.URL
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StandIns

/** Share: a photo the app holds opens in the share screen with the extras its callers build. */
@RunWith(PhoneTestRunner::class)
@Config(shadows = [ShadowGLSphereSnapShot::class, ShadowWXAPIFactory::class], instrumentedPackages = ["com.galvitro.spherelibrary.snapshot"])
class ShareActivityTest {
    private val app = ApplicationProvider.getApplicationContext<ThetaApplication>()
    /**
     * Started with the THETA_X model value and the given string. Tests read the users, posts and
     * tweets it records and build addresses on its baseUrl.
     */
    private val standIns = StandIns.start(ThetaModel.THETA_X.value, "10100001")
    /**
     * Every savePhoto or saveVideo call gives a ThetaEntity whose fileUri points at a new item in
     * the album.
     */
    private val album = Album(app)

    @After
    fun tearDown() {
        // Closed in the reverse order of creation, so the album is gone before the services it was
        // built alongside.
        album.close()
        standIns.close()
    }

    @Test
    fun aSavedPhotoOpensInThePostScreenFromTheFullscreenMenu() {
        val entity = album.savePhoto()
        // A stored cloud access token makes the share path skip sign-in. Compare the signed-out
        // test below, which ends on ShareSignInFragment.
        app.sharedRepository.saveAccessToken(Theta360AccessToken("AK1", "secret", 0))
        onMobileData(app)
        val phone = Phone(app)
        // These are the same extras the album list passes when it opens a photo in the viewer.
        phone.start(Intent(app, FullscreenActivity::class.java).putExtra("thetaEntity", entity).putExtra("isShowControlFrame", true))
        val fullscreen = phone.settle()

        shadowOf(fullscreen).optionsMenu.performIdentifierAction(R.id.action_share, 0)
        // Idling the main looper lets the share dialog appear before getLatestDialog reads it. The
        // row is then found by its label in the photo entry list (false), so reordering the
        // entries does not move the tap.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView
            .performItemClick(null, Share.getEntries(app, false).indexOf(app.getString(Share.CURRENT_COMPOSITION.stringId)), 0)
        val screen = phone.settle() as ShareActivity

        // phone.shown holds the simple names of the started activities, in order. Exactly two
        // names means no sign-in screen came between the viewer and the share screen.
        assertEquals(listOf("FullscreenActivity", "ShareActivity"), phone.shown)
        val post = screen.supportFragmentManager.findFragmentById(R.id.container) as ShareImageFragment
        // The entity comes back from the fragment arguments as a separate parcel, so the test
        // compares its fileUri rather than the object itself.
        assertEquals(entity.fileUri, post.requireArguments().getParcelable<ThetaEntity>("thetaEntity")!!.fileUri)
        assertTrue(post.requireArguments().getBoolean("isDesignatedComposition"))
        assertNotNull(shadowOf(screen).optionsMenu.findItem(R.id.action_post_image))
        // The thumbnail is written to the app's files directory by the time the share screen has
        // settled.
        assertTrue(app.getFileStreamPath("thumbnail.jpg").length() > 0)
    }

    @Test
    fun theViewDirectionIsWrittenIntoTheSharedPicture() {
        val phone = Phone(app)

        // as FullscreenActivity/MainActivity start it for CURRENT_COMPOSITION once signed in
        phone.start(
            Intent(app, ShareActivity::class.java).putExtra("thetaEntity", album.savePhoto()).putExtra("isDesignatedComposition", true)
                .putExtra("yaw", 30.0).putExtra("pitch", -10.0)
        )

        // The yaw and pitch extras end up as the XMP initial head and pitch of the designated
        // composition file. A delta of 0.0 means they must match exactly, with no rounding.
        val shared = XmpUtil.getXmp(app.getFileStreamPath("designatedCompositionFile.jpg").inputStream(), "shared.jpg")!!
        assertEquals(30.0, shared.initialHeadDegrees, 0.0)
        assertEquals(-10.0, shared.initialPitchDegrees, 0.0)
    }

    @Test
    fun signingUpToTheCloudServiceOpensThePostScreen() {
        // Signing up on a fresh Phone with nothing stored means the account and token below can
        // only come from the sign-up itself.
        val screen = signUp(Phone(app), album.savePhoto())

        assertEquals(listOf("Sharer"), standIns.services.users().map { it.name })
        assertNotNull(app.sharedRepository.loadAccessToken())
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.container) is ShareImageFragment)
    }

    @Test
    fun postingUploadsTheSharedPictureToTheCloudService() {
        S3Front(standIns.services.baseUrl).use {
            val phone = Phone(app)
            val screen = signUp(phone, album.savePhoto())
            screen.findViewById<EditText>(R.id.postEdit)!!.setText("Over the bay")

            shadowOf(screen).optionsMenu.performIdentifierAction(R.id.action_post_image, 0)
            phone.settle()

            val post = standIns.services.posts().single()
            // startsWith lets the app append text after the typed comment. The note itself is the
            // failure message, so a mismatch shows what was sent.
            assertTrue(post.note, post.note.startsWith("Over the bay"))
            val sphere = URL("${standIns.services.baseUrl}/spheres/${post.sphereId}.jpg").readBytes()
            assertTrue(sphere.contentEquals(app.getFileStreamPath("designatedCompositionFile.jpg").readBytes()))
        }
    }

    @Test
    fun shareSettingsShowTheAccountAndSignOut() {
        // Terms accepted, a token and an account name together give a signed-in state, with no
        // sign-in step needed.
        app.sharedRepository.saveTermOfServicePreference(1)
        app.sharedRepository.saveAccessToken(Theta360AccessToken("AK1", "secret", 0))
        app.sharedRepository.saveAccountName("Sharer")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val phone = Phone(app)
        val main = onTheSharingSettings(phone)
        // describe() is both the failure message and the text searched, so a failing run shows the
        // whole fragment stack.
        assertTrue(phone.describe(), phone.describe().contains("ShareSettingsFragment, ShareCommonProcessFragment"))
        val status = main.findViewById<TextView>(R.id.thetaStatusText)!!
        assertEquals("Sharer", status.text.toString())

        // Tapping the account row opens a confirm dialog. Its positive button signs out, which
        // resets the status text and clears the stored token.
        main.findViewById<View>(R.id.thetaLinear)!!.performClick()
        phone.settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        phone.settle()
        assertEquals(app.getString(R.string.text_share_status_off), status.text.toString())
        assertNull(app.sharedRepository.loadAccessToken())
    }

    @Test
    fun withoutTheViewDirectionThePhotoIsPostedAsItIs() {
        val entity = album.savePhoto()

        // as the callers start it for NO_SSTTING_COMPOSITION
        Phone(app).start(Intent(app, ShareActivity::class.java).putExtra("thetaEntity", entity).putExtra("isDesignatedComposition", false))

        // The original bytes are read through the content resolver. They must equal the prepared
        // file, meaning that without a view direction the photo is copied unchanged.
        val photo = app.contentResolver.openInputStream(Uri.parse(entity.fileUri))!!.use { it.readBytes() }
        assertTrue(photo.contentEquals(app.getFileStreamPath("notDesignatedCompositionFile.jpg").readBytes()))
    }

    @Test
    fun theCommentLeavesRoomForTheHashTagSwitchedOn() {
        // Must be saved before the share screen starts, because the screen reads the switch when
        // it sets up the comment limit.
        app.sharedRepository.saveHashTagSwitch(true)
        val phone = Phone(app)
        phone.start(Intent(app, ShareActivity::class.java).putExtra("thetaEntity", album.savePhoto()))
        val screen = phone.settle()
        val post = shadowOf(screen).optionsMenu.findItem(R.id.action_post_image)
        // The room left is 256 minus the hash tag and one separator. For a tag of 9 characters,
        // for example, that is 256 - 10 = 246 characters.
        val room = 256 - (app.getString(R.string.text_share_hash_tag_theta360).length + 1)

        screen.findViewById<EditText>(R.id.postEdit)!!.setText("a".repeat(room))
        assertTrue(post.isEnabled)
        // countText shows the characters left. Exactly room characters gives 0 with posting still
        // enabled.
        assertEquals("0", screen.findViewById<TextView>(R.id.countText)!!.text.toString())

        screen.findViewById<EditText>(R.id.postEdit)!!.setText("a".repeat(room + 1))
        assertFalse(post.isEnabled)
        // One character over the room gives -1, and the post action turns disabled.
        assertEquals("-1", screen.findViewById<TextView>(R.id.countText)!!.text.toString())
    }

    /** Signs up on the share screen as ShareCommonProcessFragment opens it when the service knows no account for the token. */
    private fun signUp(phone: Phone, entity: ThetaEntity): ShareActivity {
        // The extras match what the caller passes when the service has no account: createAccount,
        // the sign-in service, its token, and the photo with its composition flag.
        phone.start(
            Intent(app, ShareActivity::class.java).putExtra("createAccount", true).putExtra("sns", Sns.FACEBOOK)
                .putExtra("accessToken", "facebook-token-1").putExtra("thetaEntity", entity).putExtra("isDesignatedComposition", true)
        )
        val screen = phone.settle() as ShareActivity
        // Checked before typing, so a wrong screen fails here rather than at a missing view.
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.container) is ShareSignUpFragment)
        screen.findViewById<EditText>(R.id.accountNameEdit)!!.setText("Sharer")
        shadowOf(screen).optionsMenu.performIdentifierAction(R.id.action_create_account, 0)
        phone.settle()
        return screen
    }

    @Test
    fun sharingToAnotherAppFromTheListHandsTheFileToTheSystem() {
        val entity = album.savePhoto()
        val phone = onTheAlbum()

        // SHARE_IMAGE_OTHER_ is the row that hands the file to another app instead of opening the
        // share screen.
        shareFromTheList(phone, entity, Share.SHARE_IMAGE_OTHER_)

        // phone.outside records intents that left the app. The chooser wraps an ACTION_SEND whose
        // stream is the photo's own uri.
        val send = phone.outside.single { it.action == Intent.ACTION_CHOOSER }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(Uri.parse(entity.fileUri), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun aVideoFromTheListOpensTheShareVideoScreen() {
        val entity = album.saveVideo()
        val phone = onTheAlbum()

        shareFromTheList(phone, entity, Share.OTHER)

        // phone.top is the activity now on top, after shareFromTheList has settled.
        val screen = phone.top as ShareActivity
        assertTrue(phone.describe(), screen.supportFragmentManager.findFragmentById(R.id.container) is ShareVideoFragment)
    }

    @Test
    fun signedOutSharingFromTheViewerOpensTheSignInScreen() {
        val entity = album.savePhoto()
        val phone = onTheAlbum()
        // as the list opens the photo
        phone.start(Intent(app, FullscreenActivity::class.java).putExtra("thetaEntity", entity).putExtra("isShowControlFrame", true))
        val viewer = phone.settle()

        shadowOf(viewer).optionsMenu.performIdentifierAction(R.id.action_share, 0)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView
            .performItemClick(null, Share.getEntries(app, false).indexOf(app.getString(Share.CURRENT_COMPOSITION.stringId)), 0)
        phone.settle()

        // takeLast(3) skips the MainActivity that onTheAlbum launched first. The sign-in screen
        // opens in a new MainActivity on top of the viewer.
        assertEquals(listOf("MainActivity", "FullscreenActivity", "MainActivity"), phone.shown.takeLast(3))
        assertTrue(phone.describe(), phone.describe().contains("ShareSignInFragment"))
    }

    @Test
    fun weiboSignInKeepsTheAccountOfTheCodeItGivesBack() {
        val phone = onTheAlbum()
        shareFromTheList(phone, album.savePhoto(), Share.CURRENT_COMPOSITION)
        // Signed out, choosing a share row leaves a MainActivity on top showing the sign-in
        // screen, and its Weibo row is tapped next.
        val main = phone.top as MainActivity

        val screen = signInToWeibo(phone, main)

        // the cloud service knows no account for it yet: sign-up opens with the Weibo name
        val account = app.sharedRepository.loadWeiboShareSetting()!!
        assertTrue(account.screenName, account.screenName.startsWith("weibo-user-"))
        assertEquals(account.screenName, screen.findViewById<EditText>(R.id.accountNameEdit)!!.text.toString())
    }

    @Test
    fun twitterSignInKeepsTheAccountItsCallbackAddressHandsBack() {
        standIns.services.addTwitterApp(app.getString(R.string.twitter_consumer_key), app.getString(R.string.twitter_consumer_secret))
        twitter4jAt(standIns.services)
        val phone = onTheAlbum()
        shareFromTheList(phone, album.savePhoto(), Share.CURRENT_COMPOSITION)

        // the row this flavour hides, as the other flavours show it
        phone.top.findViewById<View>(R.id.twLinear)!!.performClick()
        phone.settle()
        // the browser's part: the sign-in page sends it on to the app's callback address
        val page = phone.outside.single { it.action == Intent.ACTION_VIEW }.data.toString()
        val callback = redirectOf(page)
        // The callback address is started as a browsable VIEW intent, as a browser would start it
        // after sign-in.
        phone.start(Intent(Intent.ACTION_VIEW, Uri.parse(callback)).addCategory(Intent.CATEGORY_BROWSABLE))
        val screen = phone.settle()

        // the cloud service knows no account for it yet: sign-up opens with the Twitter name
        val account = app.sharedRepository.loadTwitterShareSetting()!!
        // The sign-up field is prefilled with the name the Twitter sign-in stored.
        assertEquals(account.name, screen.findViewById<EditText>(R.id.accountNameEdit)!!.text.toString())
    }

    @Test
    fun afterSigningUpTheAlbumGoesOn() {
        val entity = album.savePhoto()
        val phone = onTheAlbum()
        signUp(phone, entity)

        // Going back from the share screen returns to the album, which must still accept opening
        // the photo.
        phone.back()
        // the album opens the photo
        phone.start(Intent(app, FullscreenActivity::class.java).putExtra("thetaEntity", entity).putExtra("isShowControlFrame", true))
        phone.settle()

        assertEquals(listOf("ShareActivity", "MainActivity", "FullscreenActivity"), phone.shown.takeLast(3))
    }

    @Test
    fun weiboFromTheSharingSettingsKeepsTheAccountUntilTurnedOff() {
        app.sharedRepository.saveTermOfServicePreference(1)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        onMobileData(app)
        val phone = Phone(app)
        val main = onTheSharingSettings(phone)
        // The Weibo row must be enabled before the test can sign in through it.
        assertTrue(main.findViewById<View>(R.id.wbLinear)!!.isEnabled)

        signInToWeibo(phone, main)

        assertTrue(phone.describe(), phone.describe().contains("ShareSettingsFragment, ShareCommonProcessFragment"))
        val account = app.sharedRepository.loadWeiboShareSetting()!!
        // The status row shows the Weibo screen name with an "@" in front.
        assertEquals("@" + account.screenName, main.findViewById<TextView>(R.id.wbStatusText)!!.text.toString())
        // A Weibo sign-in from the settings stores only the Weibo account and no cloud token.
        assertNull(app.sharedRepository.loadAccessToken())

        // Tapping the row again while signed in opens a confirm dialog. Its positive button
        // removes the stored Weibo setting.
        main.findViewById<View>(R.id.wbLinear)!!.performClick()
        phone.settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        phone.settle()
        assertNull(app.sharedRepository.loadWeiboShareSetting())
    }

    @Test
    fun theTwitterCallbackReachesThePostScreenOnTop() {
        // The screen is not needed here; only the list of shown screens and the stored settings
        // are checked.
        val (phone, _) = signInToTwitterOnThePostScreen()

        // Only ShareActivity was shown, so the callback returned into the existing post screen
        // instead of starting a new one.
        assertEquals(listOf("ShareActivity"), phone.shown)
        assertNotNull(app.sharedRepository.loadTwitterShareSetting())
        // Signing in through the switch also turns on posting to Twitter.
        assertTrue(app.sharedRepository.loadIsPostTwitter())
    }

    @Test
    fun aLongCommentIsTweetedWholeBeforeTheLink() {
        val (phone, screen) = signInToTwitterOnThePostScreen()

        // as PostDialog goes on once the cloud service has the post: a comment that fits, but not with the link after it
        val comment = "a".repeat(250)
        val post = CreatePostResponse(1, comment, "public", "${standIns.services.baseUrl}/spheres/1", "${standIns.services.baseUrl}/spheres/1.jpg")
        // postSns is called directly on the screen's ViewModel, skipping the cloud upload that
        // comes before it in normal use.
        ViewModelProvider(screen)[ShareViewModel::class.java]
            .postSns(post, true, false, false, app.getFileStreamPath("designatedCompositionFile.jpg"), screen.supportFragmentManager)
        phone.settle()

        // tweets records pairs, and second is the text that was sent. The full 250 characters come
        // first, then a space and the link, so the comment is not cut to make room.
        val tweet = standIns.services.tweets.single().second
        assertTrue(tweet, tweet.startsWith("$comment http"))
    }

    /**
     * Opens the post screen for a photo and signs in to Twitter there: its switch, then the browser's
     * sign-in page and the callback it sends on to. Returns the phone and the post screen.
     */
    private fun signInToTwitterOnThePostScreen(): Pair<Phone, ShareActivity> {
        standIns.services.addTwitterApp(app.getString(R.string.twitter_consumer_key), app.getString(R.string.twitter_consumer_secret))
        twitter4jAt(standIns.services)
        onMobileData(app)
        val phone = Phone(app)
        phone.start(Intent(app, ShareActivity::class.java).putExtra("thetaEntity", album.savePhoto()))
        val screen = phone.settle() as ShareActivity
        // the switch this flavour hides, as the other flavours show it: lifting the finger signs in
        screen.findViewById<View>(R.id.twSwitch)!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        phone.settle()
        // the browser's part: the sign-in page sends it on to the post screen's callback address
        val page = phone.outside.single { it.action == Intent.ACTION_VIEW }.data.toString()
        // The callback is started as a browsable VIEW intent; ShareActivity receives it, as the
        // tests above show.
        phone.start(Intent(Intent.ACTION_VIEW, Uri.parse(redirectOf(page))).addCategory(Intent.CATEGORY_BROWSABLE))
        phone.settle()
        return phone to screen
    }

    /** Taps the Weibo row on [main], then does the web view's part: the sign-in page sends it on to the redirect address with a code. */
    private fun signInToWeibo(phone: Phone, main: MainActivity): Activity {
        main.findViewById<View>(R.id.wbLinear)!!.performClick()
        phone.settle()
        val web = main.findViewById<WebView>(R.id.webView)!!
        // The web view's last loaded URL is the sign-in page. Its redirect address carries the
        // code the app exchanges for the account.
        val location = redirectOf(shadowOf(web).lastLoadedUrl)
        // The redirect is handed to the web view client as WebView itself would: a main-frame GET
        // redirect with no gesture and no headers.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(location)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // Returns whatever activity is on top once everything has settled.
        return phone.settle()
    }

    /** Starts the app and opens Sharing from its settings tab, as the user does. */
    private fun onTheSharingSettings(phone: Phone): MainActivity {
        val main = phone.launch() as MainActivity
        // Selecting the settings tab item switches the nav host to the settings fragment.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!.selectedItemId = R.id.settingsAppFragment
        phone.settle()
        // single() fails the test if the nav host holds anything but exactly one fragment, the
        // preference screen.
        val settings = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single() as PreferenceFragmentCompat
        // Clicking the sharing preference opens the sharing settings inside MainActivity.
        settings.findPreference<Preference>(app.getString(R.string.preference_sharing))!!.performClick()
        phone.settle()
        return main
    }

    /** Where a sign-in page at [url] sends the user on: its redirect address. */
    private fun redirectOf(url: String): String = OkHttpClient.Builder().followRedirects(false).build()
        .newCall(Request.Builder().url(url).build()).execute().use { it.header("Location")!! }

    /** The app started, signed out, on its album tab, with the phone on mobile data. */
    private fun onTheAlbum(): Phone {
        // Terms accepted, location granted and mobile data set, so launching lands on the tabs
        // without extra prompts.
        app.sharedRepository.saveTermOfServicePreference(1)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        onMobileData(app)
        val phone = Phone(app)
        // Selecting the album tab after launch makes sure MainFragment is the one showing.
        phone.launch().findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!.selectedItemId = R.id.mainFragment
        phone.settle()
        return phone
    }

    /** As the album list's share button does, then the user picks [share]. */
    private fun shareFromTheList(phone: Phone, entity: ThetaEntity, share: Share) {
        val main = phone.top as MainActivity
        // The album list is found as the nav host's child that is a MainFragment.
        val list = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single { it is MainFragment }
        // The dialog is shown on the list's parentFragmentManager, as the list's share button
        // shows it.
        ShareDialog.newInstance(entity).show(list.parentFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView
            .performItemClick(null, Share.getEntries(app, entity.mimeType == 3).indexOf(app.getString(share.stringId)), 0)
        phone.settle()
    }

    @Test
    fun aPictureSharedByAnotherAppOpensThePostScreenWhenSignedIn() {
        val uri = Uri.parse(album.savePhoto().fileUri)
        app.sharedRepository.saveAccessToken(Theta360AccessToken("AK1", "secret", 0))
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val phone = Phone(app)

        // A plain ACTION_SEND with a JPEG stream, as another app would send it. The shown list
        // proves ExternalAppShareActivity receives it.
        phone.start(Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri))
        val screen = phone.settle() as ShareActivity

        assertEquals(listOf("ExternalAppShareActivity", "ShareActivity"), phone.shown)
        val post = screen.supportFragmentManager.findFragmentById(R.id.container) as ShareImageFragment
        // The uri from the other app becomes the entity's fileUri as it stands.
        assertEquals(uri.toString(), post.requireArguments().getParcelable<ThetaEntity>("thetaEntity")!!.fileUri)
    }

    @Test
    fun aPictureFromAnotherAppIsNotReadWithoutTheStoragePermission() {
        val uri = Uri.parse(album.savePhoto().fileUri)
        app.sharedRepository.saveAccessToken(Theta360AccessToken("AK1", "secret", 0))
        val phone = Phone(app)

        phone.start(Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri))
        val screen = phone.top
        // With the permission not granted, the receiving activity requests it. The test answers
        // that request by hand with a denial.
        val request = shadowOf(screen).lastRequestedPermission
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        phone.settle()

        assertEquals(listOf("ExternalAppShareActivity"), phone.shown)
        // On denial the receiving activity finishes with a toast and never opens the share screen.
        assertTrue(screen.isFinishing)
        assertEquals(app.getString(R.string.text_permissions_not_allowed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPictureFromAnotherAppAsksAgainForTheStoragePermissionOnceRefused() {
        val uri = Uri.parse(album.savePhoto().fileUri)
        app.sharedRepository.saveAccessToken(Theta360AccessToken("AK1", "secret", 0))
        // With the rationale flag set, a request must still be made, which the assertNotNull below
        // checks.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true)
        val phone = Phone(app)

        phone.start(Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri))
        val screen = phone.top
        val request = shadowOf(screen).lastRequestedPermission
        assertNotNull(request)
        // Granted before delivering the result, so anything that checks the permission again after
        // the callback also finds it granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        phone.settle()

        assertEquals(listOf("ExternalAppShareActivity", "ShareActivity"), phone.shown)
    }

    @Test
    fun aPictureSharedByAnotherAppGoesThroughSignInWhenSignedOut() {
        val uri = Uri.parse(album.savePhoto().fileUri)
        // Signed out, but with terms and permissions set, so the only stop is the sign-in screen.
        app.sharedRepository.saveTermOfServicePreference(1)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
        val phone = Phone(app)

        phone.start(Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri))
        phone.settle()

        assertEquals(listOf("ExternalAppShareActivity", "MainActivity"), phone.shown)
        assertTrue(phone.describe(), phone.describe().contains("ShareSignInFragment"))

        // a sign-in service vouches for a user the cloud service has no account for: it refuses, and sign-up opens
        val signIn = (phone.top as MainActivity).supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single()
        // The login fragment sits inside the sign-in fragment, in generalContainer, and its own
        // ViewModel is the one used.
        val login = signIn.childFragmentManager.findFragmentById(R.id.generalContainer)!!
        ViewModelProvider(login)[ShareViewModel::class.java].loginTheta360("facebook-token-2", Sns.FACEBOOK)
        val screen = phone.settle() as ShareActivity
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.container) is ShareSignUpFragment)
        // The other app's uri is carried through to the sign-up screen's intent as the entity's
        // fileUri.
        assertEquals(uri.toString(), screen.intent.getParcelableExtra<ThetaEntity>("thetaEntity")!!.fileUri)
        // The refused login leaves no cloud token stored.
        assertNull(app.sharedRepository.loadAccessToken())
    }
}
