/*
 * Shows one of three camera settings screens (bracket, shooting or my-setting) in a single
 * container and returns to MainActivity whenever the camera connection is lost. onStart checks the
 * connection, installs the fragment named by the type extra, observes the view model's live data
 * and listens for the lock dialog's result. onResume starts the web socket and claims camera
 * control for the app, and onPause stops the socket. isNeedCloseWebSocket and
 * isNeedPrepareTransition carry state between these callbacks: the first tells onPause whether to
 * close the socket, and the second makes the next onStart after onStop prepare the current
 * screen's connection again.
 */
package com.galvitro.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.google.android.material.appbar.AppBarLayout
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.PrepareTransitionResult
import com.galvitro.databinding.ActivitySettingsBinding
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.CameraControlSource
import com.galvitro.ui.dialog.LockDialog
import com.galvitro.ui.settings.SettingBracketFragment
import com.galvitro.ui.settings.SettingMySettingFragment
import com.galvitro.ui.settings.SettingShootingFragment
import com.galvitro.ui.settings.SettingsViewModel
import com.galvitro.ui.settings.values.SettingsType
import com.galvitro.values.ConnectionType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.properties.Delegates

/**
 * Also receives the bracket fragment's completion callback, so leaving for the shooting screen
 * keeps the socket open.
 */
@AndroidEntryPoint
class SettingsActivity : Hilt_SettingsActivity(), SettingBracketFragment.OnListener {
    companion object {
        const val ARG_BRACKET_POSITION = "bracketPosition"
        const val ARG_TYPE = "type"
    }

    private lateinit var binding: ActivitySettingsBinding
    private val viewModel: SettingsViewModel by viewModels()
    /**
     * Set from the intent extra, then changed by getConnectionTypeForR40 and onBackPressed to
     * track whether my-setting was entered from the shooting screen.
     */
    private lateinit var settingsType: SettingsType
    /**
     * Reading this before onCreate assigns it throws; a missing extra stores -1.
     */
    private var position: Int by Delegates.notNull()
    /**
     * Passed to stopWebSocket in onPause. It is cleared before handing off to ShootingActivity,
     * before a plain back, and on bracket completion, and set again in onResume when the lock can
     * be used.
     */
    private var isNeedCloseWebSocket: Boolean = true
    /**
     * Set by onStop, so only an onStart that follows a stop runs prepareTransition, and then just
     * once.
     */
    private var isNeedPrepareTransition: Boolean = false

    @Inject
    lateinit var progressRepository: ProgressRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.appBar.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val params = binding.appBar.toolbar.layoutParams as AppBarLayout.LayoutParams
        // Clearing the scroll flags keeps the toolbar fixed instead of scrolling with the content.
        params.scrollFlags = 0

        // The cast fails if the extra is absent or is not a SettingsType.
        settingsType = intent.getSerializableExtra(ARG_TYPE) as SettingsType
        position = intent.getIntExtra(ARG_BRACKET_POSITION, -1)
    }

    override fun onStart() {
        super.onStart()
        // Checked on every start, so returning from the background while disconnected also ends up
        // on MainActivity.
        if (ThetaObject.isConnected()) {
            when (settingsType) {
                SettingsType.BRACKET -> {
                    // A new bracket fragment replaces the container on every start, built from the
                    // stored position.
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container, SettingBracketFragment.newInstance(position))
                        .commit()
                }
                SettingsType.SHOOTING -> {
                    // Keeps my-setting on screen when the activity restarts; otherwise the
                    // shooting fragment is installed again.
                    if (supportFragmentManager.findFragmentById(R.id.container) !is SettingMySettingFragment) {
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.container, SettingShootingFragment.newInstance())
                            .commit()
                    }
                }
                else -> {}
            }

            // onStart runs each time the activity becomes visible, and each observe call adds a
            // new lambda, so removing first stops callbacks from firing more than once.
            viewModel.connectivityLiveData.removeObservers(this)
            viewModel.prepareTransitionLiveData.removeObservers(this)
            viewModel.progressSpinnerLiveData.removeObservers(this)
            viewModel.bleConnectivityLiveData.removeObservers(this)
            viewModel.errorSettingLiveData.removeObservers(this)
            viewModel.cameraControlSourceLiveData.removeObservers(this)
            // Treated as lost when there is no network, or when neither CL, BLE nor the result
            // reports a Theta connection.
            viewModel.connectivityLiveData.observe(this, { connectivityResult ->
                if ((
                    !ThetaObject.isConnectedCL() && !ThetaObject.isConnectedBle() &&
                        !connectivityResult.isThetaConnected
                    ) ||
                    connectivityResult.network == null
                ) {
                    postProcessDisconnected()
                }
            })
            viewModel.prepareTransitionLiveData.observe(
                this,
                EventObserver { prepareTransitionResult ->
                    when (prepareTransitionResult) {
                        is PrepareTransitionResult.Success -> {
                            when (prepareTransitionResult.connectionType) {
                                ConnectionType.SHOOTING_SETTING -> {
                                    supportFragmentManager.beginTransaction()
                                        .replace(
                                            R.id.container,
                                            SettingShootingFragment.newInstance()
                                        )
                                        .commit()
                                }
                                // Put on the back stack so that a pop returns to the screen below
                                // it.
                                ConnectionType.MY_SETTING -> {
                                    supportFragmentManager.beginTransaction()
                                        .replace(
                                            R.id.container,
                                            SettingMySettingFragment.newInstance()
                                        )
                                        .addToBackStack(null)
                                        .commit()
                                }
                                ConnectionType.SHOOTING -> {
                                    // The socket stays open across the hand-off, because onPause
                                    // runs as ShootingActivity starts.
                                    isNeedCloseWebSocket = false
                                    startActivity(Intent(this@SettingsActivity, ShootingActivity::class.java))
                                }
                                else -> {}
                            }
                        }
                        is PrepareTransitionResult.DevicedBusyError -> {
                            toastRepository.showDeviceBusy()
                        }
                        is PrepareTransitionResult.Error -> {
                            postProcessDisconnected()
                        }
                    }
                }
            )
            viewModel.progressSpinnerLiveData.observe(this, { isShow ->
                progressRepository.showProgressSpinnerDialog(supportFragmentManager, isShow)
            })
            viewModel.bleConnectivityLiveData.observe(
                this,
                EventObserver {
                    postProcessDisconnected()
                }
            )
            viewModel.errorSettingLiveData.observe(
                this,
                EventObserver {
                    postProcessDisconnected()
                }
            )
            viewModel.cameraControlSourceLiveData.observe(
                this,
                EventObserver { cameraControlSource ->
                    if (ThetaObject.currentCameraControlSource != cameraControlSource) {
                        ThetaObject.currentCameraControlSource = cameraControlSource
                        when (cameraControlSource) {
                            CameraControlSource.CAMERA -> {
                                LockDialog.newInstance(getConnectionTypeForR40())
                                    .show(supportFragmentManager)
                            }
                            else -> {}
                        }
                    }
                }
            )
            // Result of the lock dialog. With a running plugin the user goes back to MainActivity.
            // A true LockResultKey reloads the current screen, and a false one counts as a
            // disconnect.
            supportFragmentManager.setFragmentResultListener(
                "lockKey",
                this
            ) { _, bundle ->
                if (ThetaObject.isRunningPlugin()) {
                    toastRepository.showRunningPluginToast()
                    val intent = Intent(this, MainActivity::class.java).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                    startActivity(intent)
                } else {
                    if (bundle.getBoolean("LockResultKey")) {
                        when (supportFragmentManager.findFragmentById(R.id.container)) {
                            is SettingMySettingFragment -> {
                                // Pops the back-stacked my-setting entry before adding a fresh
                                // one, so entries do not pile up.
                                supportFragmentManager.popBackStack()
                                supportFragmentManager.beginTransaction()
                                    .replace(R.id.container, SettingMySettingFragment.newInstance())
                                    .commit()
                            }
                            is SettingBracketFragment -> {
                                // An unlocked bracket screen continues straight to shooting.
                                isNeedCloseWebSocket = false
                                startActivity(Intent(this@SettingsActivity, ShootingActivity::class.java))
                            }
                            is SettingShootingFragment -> {
                                supportFragmentManager.beginTransaction()
                                    .replace(R.id.container, SettingShootingFragment.newInstance())
                                    .commit()
                            }
                        }
                    } else {
                        postProcessDisconnected()
                    }
                }
            }
            // After the activity was stopped, the view model prepares the transition again for
            // whichever screen is showing, and the prepareTransition observer installs the result.
            if (ThetaObject.canUseLockTheta() && isNeedPrepareTransition) {
                isNeedPrepareTransition = false
                viewModel.prepareTransition(
                    connectionType = getConnectionTypeForR40(),
                )
            }
        } else {
            // ネットワークが切断された場合
            toastRepository.showFailedToConnect()
            // Clears the connection state before returning. isCamera is false, and finish takes
            // this activity off the stack.
            ThetaObject.clean()
            val intent = Intent(this@SettingsActivity, MainActivity::class.java)
                .putExtra("isCamera", false)
            startActivity(intent)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The BLE listener is registered only for BLE-only connections.
        if (ThetaObject.isConnectedOnlyBle()) {
            viewModel.setBleConnectListener()
        }
        if (ThetaObject.canUseLockTheta()) {
            isNeedCloseWebSocket = true
            viewModel.sendWebSocket()
            // Control is claimed for the app only while no lock dialog is showing, so an open lock
            // prompt is not overridden.
            if (supportFragmentManager.findFragmentByTag(LockDialog.TAG) == null) {
                viewModel.sendCameraControlSource(CameraControlSource.APP)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        viewModel.stopWebSocket(isNeedCloseWebSocket)
        // The BLE listener is released on every pause, and onResume registers it again only for a
        // BLE-only connection.
        viewModel.releaseBleConnectListener()
    }

    override fun onStop() {
        super.onStop()
        // Makes the next onStart prepare the transition again.
        isNeedPrepareTransition = true
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // Inspects the first fragment held by the manager. From the shooting screen, back does not
        // finish the activity: it asks for a SHOOTING transition, whose success starts
        // ShootingActivity with the socket kept open.
        when (supportFragmentManager.fragments[0]) {
            is SettingShootingFragment -> {
                viewModel.prepareTransition(ConnectionType.SHOOTING)
            }
            is SettingMySettingFragment -> {
                // When my-setting was reached through a camera lock (getConnectionTypeForR40 set
                // MY_SETTING), back replaces it with the shooting screen rather than popping, and
                // the type resets to SHOOTING.
                if (settingsType == SettingsType.MY_SETTING) {
                    settingsType = SettingsType.SHOOTING
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container, SettingShootingFragment.newInstance())
                        .commit()
                } else {
                    super.onBackPressed()
                }
            }
            else -> {
                // Keeps the socket open while leaving from the bracket screen.
                isNeedCloseWebSocket = false
                super.onBackPressed()
            }
        }
    }

    override fun onCompleteBracketSetting() {
        // Called by SettingBracketFragment when the bracket setting is done, so the following
        // onPause keeps the socket.
        isNeedCloseWebSocket = false
    }

    /**
     * Does not call finish. FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and
     * removes the activities above it, this one included.
     */
    private fun postProcessDisconnected() {
        ThetaObject.clean()
        toastRepository.showFailedToConnect()
        val intent = Intent(this@SettingsActivity, MainActivity::class.java).addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        startActivity(intent)
    }

    /**
     * Maps the fragment in the container to a connection type: bracket gives SHOOTING, my-setting
     * gives MY_SETTING, and anything else gives SHOOTING_SETTING. For my-setting it also sets
     * settingsType to MY_SETTING, which onBackPressed later checks.
     */
    private fun getConnectionTypeForR40(): ConnectionType {
        return when (supportFragmentManager.findFragmentById(R.id.container)) {
            is SettingBracketFragment -> {
                ConnectionType.SHOOTING
            }
            is SettingMySettingFragment -> {
                settingsType = SettingsType.MY_SETTING
                ConnectionType.MY_SETTING
            }
            else -> {
                ConnectionType.SHOOTING_SETTING
            }
        }
    }
}
