/*
 * Receives a file shared from another app and passes it into the app's share flow. On API 30 and
 * above it first checks the storage read permission and asks for it through an activity-result
 * launcher when needed; below that it reads the stream URI at once. The URI is turned into an
 * entity by photoRepository.createDummyEntity. That entity goes to ShareActivity when an access
 * token is stored, or to MainActivity in a cleared task otherwise, and then this activity
 * finishes.
 */
package com.galvitro.activity

import android.Manifest.permission
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.skydoves.bundler.intentOf
import com.galvitro.databinding.ActivityExternalAppShareBinding
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.PhotoRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.thetalibrary.values.Share
import com.galvitro.ui.MainActivity
import com.galvitro.ui.ShareActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class ExternalAppShareActivity : Hilt_ExternalAppShareActivity() {

    private lateinit var binding: ActivityExternalAppShareBinding

    private lateinit var storagePermissionResultLauncher: ActivityResultLauncher<String>

    @Inject
    lateinit var photoRepository: PhotoRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    @Inject
    lateinit var firebaseRepository: FirebaseRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any permission check because launchers must be registered before the
        // activity is started. The callback either continues with the shared URI or shows a notice
        // and closes.
        storagePermissionResultLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            when (isGranted) {
                true -> {
                    getThetaPlusUri()
                }
                false -> {
                    toastRepository.showPermissionsNotAllowed()
                    finish()
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            checkStoragePermission()
        } else {
            getThetaPlusUri()
        }
        binding = ActivityExternalAppShareBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    private fun fromThetaPlus(fileUri: Uri) {
        val dummyThetaEntity =
            photoRepository.createDummyEntity(
                fileUri,
                false,
                DUMMY_THETA_ENTITY_SHARE
            )

        // Logged in: ShareActivity opens on top of the current task with the
        // designated-composition flag set.
        if (isLoggedIn()) {
            intentOf<ShareActivity> {
                putExtra("thetaEntity" to dummyThetaEntity)
                putExtra("isDesignatedComposition" to true)
                startActivity(this@ExternalAppShareActivity)
            }
            finish()
        } else {
            // Not logged in: MainActivity gets the entity and flags that send it to the share
            // screen. NEW_TASK with CLEAR_TASK clears any activities already in the target task,
            // so MainActivity becomes its root.
            intentOf<MainActivity> {
                putExtra("shareThetaEntity" to dummyThetaEntity)
                putExtra("changeShareScreen" to true)
                putExtra("share" to Share.CURRENT_COMPOSITION)
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
                startActivity(this@ExternalAppShareActivity)
            }
            finish()
        }
        // finish only schedules closing, so this tracking call still runs after either branch.
        firebaseRepository.trackFromThetaPlus()
    }

    private fun isLoggedIn(): Boolean {
        // Any stored token, whatever its value, counts as logged in.
        return sharedRepository.loadAccessToken() != null
    }

    private fun getThetaPlusUri() {
        // If EXTRA_STREAM is absent, no entity is built and no screen opens.
        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        uri?.let {
            fromThetaPlus(it)
        }
    }

    private fun checkStoragePermission() {
        // If the permission is already granted, the flow goes straight on. Otherwise both branches
        // launch the same request, and its result arrives in the callback registered in onCreate.
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            getThetaPlusUri()
        } else if (!shouldShowRequestPermissionRationale(permission.READ_EXTERNAL_STORAGE)) {
            storagePermissionResultLauncher.launch(
                permission.READ_EXTERNAL_STORAGE
            )
        } else {
            storagePermissionResultLauncher.launch(
                permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    companion object {
        const val DUMMY_THETA_ENTITY_SHARE = "dummyThetaEntityShare"
    }
}
