/*
 * Reads the share parameters lazily from the launching intent and puts one fragment into the
 * container: a sign-up fragment when an account is to be created, otherwise an image or video post
 * fragment. Which post fragment is used depends on the entity's mime type. A login result from
 * ShareViewModel either opens the post screen or closes the activity, showing a failure toast on
 * error. Redirect intents arrive through onNewIntent, which passes the OAuth verifier to the image
 * fragment when the redirect asks to persist.
 */
package com.galvitro.ui

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import androidx.activity.viewModels
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.Theta360LoginResult
import com.galvitro.databinding.ActivityShareBinding
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.repository.ToastRepository
import com.galvitro.thetalibrary.values.Sns
import com.galvitro.ui.share.ShareImageFragment
import com.galvitro.ui.share.ShareSignUpFragment
import com.galvitro.ui.share.ShareVideoFragment
import com.galvitro.ui.share.ShareViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Activity to share image or movie to social media.
 */
@AndroidEntryPoint
class ShareActivity : Hilt_ShareActivity() {
    /**
     * Intent extra keys read by the lazy properties below; launchers must put values under these
     * exact names.
     */
    companion object {
        const val ARG_THETA_ENTITY = "thetaEntity"
        const val ARG_SNS = "sns"
        const val ARG_YAW = "yaw"
        const val ARG_PITCH = "pitch"
        const val ARG_WEIBO = "weibo"
        const val ARG_COMPONENT = "component"
        const val ARG_ACCESS_TOKEN = "accessToken"
        const val ARG_IS_DESIGNATED_COMPOSITION = "isDesignatedComposition"
        const val ARG_CREATE_ACCOUNT = "createAccount"

        /**
         * Query parameter names read from the redirect URI in onNewIntent.
         */
        const val OAUTH_VERIFIER = "oauth_verifier"
        const val WITH_PERSIST = "withPersist"
    }
    private lateinit var binding: ActivityShareBinding
    private val viewModel: ShareViewModel by viewModels()
    @Inject
    lateinit var toastRepository: ToastRepository
    /**
     * Each lazy reads getIntent() on first access from the main thread, so values always come from
     * the launching intent, since onNewIntent never calls setIntent.
     */
    private val thetaEntity by lazy(LazyThreadSafetyMode.NONE) {
        intent.getParcelableExtra<ThetaEntity>(
            ARG_THETA_ENTITY
        )
    }
    private val component by lazy(LazyThreadSafetyMode.NONE) {
        intent.getParcelableExtra<ComponentName>(
            ARG_COMPONENT
        )
    }
    /**
     * A missing token becomes an empty string rather than null.
     */
    private val accessToken by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(ARG_ACCESS_TOKEN) ?: ""
    }
    private val isDesignatedComposition by lazy(LazyThreadSafetyMode.NONE) {
        intent.getBooleanExtra(ARG_IS_DESIGNATED_COMPOSITION, false)
    }
    private val isCreateAccount by lazy(LazyThreadSafetyMode.NONE) {
        intent.getBooleanExtra(ARG_CREATE_ACCOUNT, false)
    }
    /**
     * Yaw and pitch default to 0.0 when the launcher omits them.
     */
    private val yaw by lazy(LazyThreadSafetyMode.NONE) {
        intent.getDoubleExtra(ARG_YAW, 0.0)
    }
    private val pitch by lazy(LazyThreadSafetyMode.NONE) {
        intent.getDoubleExtra(ARG_PITCH, 0.0)
    }
    /**
     * The safe cast yields null when the extra is absent or of another type; the sign-up path
     * asserts it with !!, so a create-account launch must include ARG_SNS.
     */
    private val sns by lazy(LazyThreadSafetyMode.NONE) {
        intent.getSerializableExtra(ARG_SNS) as? Sns
    }
    private val isWeibo by lazy(LazyThreadSafetyMode.NONE) {
        intent.getBooleanExtra(ARG_WEIBO, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = ActivityShareBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.appBar.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Fragments are placed only on first creation; after recreation the FragmentManager
        // restores the existing one, and replacing it would drop its state.
        if (savedInstanceState == null) {
            if (isCreateAccount) {
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.container,
                        ShareSignUpFragment.newInstance(sns!!, accessToken)
                    )
                    .commitNow()
            } else {
                changePostScreen()
            }
        }

        // On success the post screen is shown only if an entity was passed in; a login with
        // nothing to post just closes the activity.
        viewModel.theta360LiveData.observe(
            this,
            EventObserver {
                when (it) {
                    is Theta360LoginResult.Success -> {
                        if (thetaEntity != null) {
                            changePostScreen()
                        } else {
                            finish()
                        }
                    }
                    is Theta360LoginResult.Error -> {
                        toastRepository.showFailedToShareSns()
                        finish()
                    }
                }
            }
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow closes the activity instead of navigating to a parent screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * OAuth redirects are delivered here while the activity is already running, without recreating
     * it.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val uri = intent.data

        if (uri != null) {
            val oauthVerifier = uri.getQueryParameter(OAUTH_VERIFIER)
            val withPerist = uri.getQueryParameter(WITH_PERSIST)
            val currentFragment = supportFragmentManager.findFragmentById(R.id.container)

            // toBoolean is true only for "true", ignoring case, and a missing parameter gives
            // false, so the verifier is forwarded only when the image fragment is on screen and
            // persistence was requested.
            if (withPerist.toBoolean() &&
                currentFragment is ShareImageFragment &&
                oauthVerifier != null
            ) {
                currentFragment.setTwitterState(oauthVerifier)
            }
        }
    }

    /**
     * Requires a non-null thetaEntity; the !! throws otherwise. commitNow swaps the fragment
     * synchronously, so it is in place when this returns.
     */
    private fun changePostScreen() {
        // mime type 1 is a still image, anything else is a video
        if (thetaEntity!!.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    ShareImageFragment.newInstance(
                        thetaEntity!!,
                        isDesignatedComposition,
                        yaw,
                        pitch,
                        isWeibo
                    )
                )
                .commitNow()
        } else {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    ShareVideoFragment.newInstance(thetaEntity!!, component)
                )
                .commitNow()
        }
    }
}
