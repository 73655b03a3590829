/*
 * Gates the app behind the terms of service, shown by ServiceFragment, until the stored accepted
 * version reaches TERM_OF_SERVICE_VERSION. When the fragment reports agreement through onAgree,
 * the version is saved and the user moves on to SplashActivity.
 */
package com.galvitro.ui

import android.content.Intent
import android.os.Bundle
import com.skydoves.bundler.Bundler
import com.galvitro.R
import com.galvitro.databinding.ActivityServiceBinding
import com.galvitro.di.repository.SharedRepository
import com.galvitro.ui.service.ServiceFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class ServiceActivity : Hilt_ServiceActivity(), ServiceFragment.OnListener {

    companion object {
        /**
         * Stored values below this count as not accepted: with a stored 1 and this raised to 2,
         * the check 1 >= 2 fails and the terms show again.
         */
        private const val TERM_OF_SERVICE_VERSION = 1
    }

    private lateinit var binding: ActivityServiceBinding

    @Inject
    lateinit var sharedRepository: SharedRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Terms already accepted: go on to the splash screen
        if (sharedRepository.loadTermOfServicePreference() >= TERM_OF_SERVICE_VERSION) {
            Bundler(Intent(this, SplashActivity::class.java))
                .startActivity(this)
            finish()
        }

        binding = ActivityServiceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.appBar.toolbar)

        supportActionBar?.apply {
            setTitle(R.string.preference_terms_of_service)
            // No up arrow is offered on this screen.
            setDisplayHomeAsUpEnabled(false)
        }

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, ServiceFragment.newInstance())
                .commitNowAllowingStateLoss()
        }
    }

    override fun onAgree() {
        // Saving the version number, not a flag, is what lets the comparison in onCreate detect
        // later terms versions.
        sharedRepository.saveTermOfServicePreference(TERM_OF_SERVICE_VERSION)

        Bundler(Intent(this, SplashActivity::class.java))
            .startActivity(this)
        // Finishing removes the terms screen, so back from the splash screen does not return here.
        finish()
    }
}
