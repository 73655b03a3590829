/*
 * Drives the connection to a camera through SelectConnectionViewModel's LiveData chain and leaves
 * for the requested screen once it succeeds. A connectivity result is passed to connect() with
 * connectionType, and the connected event goes to prepareTransition(). The transition result then
 * either starts the next activity or shows a toast, and a spinner follows the view model's
 * progress state. Up moves back within the navigation graph and, from its first screen, goes to
 * MainActivity through backMainActivity.
 */
package com.galvitro.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.PrepareTransitionResult
import com.galvitro.databinding.ActivitySelectConnectionBinding
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ThetaRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.di.repository.UrlRepository
import com.galvitro.thetalibrary.values.FWFragmentType
import com.galvitro.ui.connection.SelectConnectionViewModel
import com.galvitro.values.ConnectionType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Connects to a camera (the screens of nav_graph_select_connection) and then opens the screen the
 * connection was asked for, given by the "type" extra: shooting, camera album, camera settings or
 * firmware update ("fwType" picks the firmware screen).
 */
@AndroidEntryPoint
class SelectConnectionActivity : AppCompatActivity() {

    /**
     * Hilt fills these during super.onCreate, so they are usable from the observers set up below.
     */
    @Inject
    lateinit var progressRepository: ProgressRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var firebaseRepository: FirebaseRepository

    @Inject
    lateinit var urlRepository: UrlRepository

    @Inject
    lateinit var thetaRepository: ThetaRepository

    private lateinit var binding: ActivitySelectConnectionBinding
    private lateinit var appBarConfiguration: AppBarConfiguration
    private val viewModel: SelectConnectionViewModel by viewModels()

    /** The screen to open once connected; shooting when the caller named none. */
    val connectionType: ConnectionType
        get() = intent.getSerializableExtra(ARG_TYPE) as? ConnectionType ?: ConnectionType.SHOOTING

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectConnectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.appBar.toolbar)

        // Must follow setContentView, which creates the host fragment; the cast throws if
        // navHostFragment is missing or of another type.
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        val navController = navHostFragment.navController
        // With no top-level destinations set, this listener runs only when the controller has
        // nothing to pop. It leaves for MainActivity and returns true to mark Up as handled.
        appBarConfiguration = AppBarConfiguration.Builder()
            .setFallbackOnNavigateUpListener {
                backMainActivity()
                true
            }
            .build()
        setupActionBarWithNavController(navController, appBarConfiguration)
        // Shows Up even on the first screen, where it reaches the fallback above.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A camera network that comes up is checked, then the transition is prepared.
        viewModel.connectivityLiveData.observe(this) { result ->
            viewModel.connect(result, connectionType)
        }
        viewModel.connectedLiveData.observe(this, EventObserver { type ->
            viewModel.prepareTransition(type)
        })
        // Success opens the screen from the intent's connectionType, not from the connected
        // event's type; a busy camera or any other error only toasts and stays here.
        viewModel.prepareTransitionLiveData.observe(this, EventObserver { result ->
            when (result) {
                is PrepareTransitionResult.Success -> startNextActivity(connectionType)
                is PrepareTransitionResult.DevicedBusyError -> toastRepository.showDeviceBusy()
                is PrepareTransitionResult.Error -> toastRepository.showFailedToConnect()
            }
        })
        viewModel.availableLiveData.observe(this, EventObserver { available ->
            if (!available) {
                toastRepository.showFailedToConnect()
            }
        })
        viewModel.progressSpinnerLiveData.observe(this) { (isShow, message) ->
            progressRepository.showProgressSpinnerDialog(supportFragmentManager, isShow, message)
        }
    }

    /**
     * Through appBarConfiguration, a failed pop calls the fallback listener, which returns true.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController =
            (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    /** Leaves the connection screens for the main screen. */
    fun backMainActivity() {
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, finishing the activities above
        // it and handing it this intent through onNewIntent; finish() also removes this screen.
        val intent = Intent(this, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Example: FW_UPDATE with no fwType extra opens MainActivity with ARG_IS_FW_UPDATE true and
     * fwType InfoFragment, while SHOOTING opens ShootingActivity without the clearing flags.
     */
    private fun startNextActivity(type: ConnectionType) {
        val intent = when (type) {
            ConnectionType.SHOOTING -> Intent(this, ShootingActivity::class.java)
            ConnectionType.CAMERA -> mainIntent().putExtra(MainActivity.ARG_IS_CAMERA, true)
            ConnectionType.CAMERA_SETTING -> mainIntent().putExtra(MainActivity.ARG_IS_CAMERA_SETTING, true)
            ConnectionType.FW_UPDATE -> mainIntent()
                .putExtra(MainActivity.ARG_IS_FW_UPDATE, true)
                .putExtra(ARG_FW_TYPE, intent.getSerializableExtra(ARG_FW_TYPE) as? FWFragmentType ?: FWFragmentType.InfoFragment)
            else -> mainIntent()
        }
        startActivity(intent)
        // Tells a caller that started this for a result that the connection went through. Leaving
        // through backMainActivity sets no result, so that caller sees RESULT_CANCELED.
        setResult(RESULT_OK)
        finish()
    }

    private fun mainIntent() = Intent(this, MainActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

    companion object {
        // Read by the connectionType getter; for FW_UPDATE, fwType is also passed on to
        // MainActivity.
        const val ARG_TYPE = "type"
        const val ARG_FW_TYPE = "fwType"
    }
}
