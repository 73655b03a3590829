/*
 * Detects a removable storage volume, builds the intent that asks the user to grant a folder on
 * it, and stores the granted tree URI through SharedRepository, keyed by the isImage flag. The
 * checks combine three facts: a removable volume exists, a URI is stored for that key, and
 * SharedRepository.isSdCard() is true. isNeedShowPermissionRequest also asks whether the stored
 * tree is still writable. registerUri must store a granted URI before isSaveToSdCard can return
 * true.
 */
package com.galvitro.di.repository

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import androidx.documentfile.provider.DocumentFile
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class StorageRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val contentResolver: ContentResolver,
    private val storageManager: StorageManager,
    private val sharedRepository: SharedRepository
) {

    fun hasSdCard(): Boolean =
        storageManager.storageVolumes.any { it.isRemovable }

    /**
     * Returns null when there is no removable volume. On Android 10 and later the volume opens the
     * document-tree picker. Earlier versions use the directory access intent, where a null
     * directory asks for the whole volume.
     */
    fun createRequestIntent(): Intent? {
        val volume: StorageVolume = getRemovableVolume() ?: return null

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            volume.createOpenDocumentTreeIntent()
        } else {
            volume.createAccessIntent(null)
        }
    }

    /**
     * Taking persistable read and write permission keeps the grant after the app restarts. It
     * throws SecurityException if the URI was not granted with persistable flags.
     */
    fun registerUri(uri: Uri, isImage: Boolean = true) {
        contentResolver.takePersistableUriPermission(
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
        sharedRepository.saveStorageUri(uri, isImage)
    }

    /**
     * True when the tree's display name equals the removable volume's UUID, that is, when the card
     * root was picked. checkNotNull throws IllegalStateException if the tree cannot be opened or
     * no removable volume is present.
     */
    fun isSdRoot(uri: Uri): Boolean =
        checkNotNull(DocumentFile.fromTreeUri(context, uri)).name == checkNotNull(
            getRemovableVolume()
        ).uuid

    /**
     * A last path segment without a slash marks a folder directly under the volume root, so a
     * Pictures folder nested deeper fails.
     */
    fun isPictures(uri: Uri): Boolean =
        checkNotNull(uri.lastPathSegment).contains("/").not() &&
                checkNotNull(DocumentFile.fromTreeUri(context, uri)).name == Environment.DIRECTORY_PICTURES

    fun isMovies(uri: Uri): Boolean =
        checkNotNull(uri.lastPathSegment).contains("/").not() &&
                checkNotNull(DocumentFile.fromTreeUri(context, uri)).name == Environment.DIRECTORY_MOVIES

    fun isSaveToSdCard(isImage: Boolean): Boolean =
        hasSdCard() &&
                hasSdCardUri(isImage) &&
                sharedRepository.isSdCard()

    /**
     * Since && binds tighter than ||, this is true in two cases. One is a card present with the
     * card setting on but no URI stored. The other is card saving enabled while the stored tree is
     * no longer writable.
     */
    fun isNeedShowPermissionRequest(isImage: Boolean): Boolean =
        hasSdCard() && sharedRepository.isSdCard() &&
                !hasSdCardUri(isImage) || isSaveToSdCard(isImage) && !hasSdCardPermission(isImage)

    private fun getRemovableVolume(): StorageVolume? =
        storageManager.storageVolumes.find { volume: StorageVolume -> volume.isRemovable }

    private fun hasSdCardUri(isImage: Boolean): Boolean =
        sharedRepository.loadStorageUri(isImage) != null

    /**
     * With no stored URI the let block is skipped, and null == true is false, so a missing URI
     * counts as no permission.
     */
    private fun hasSdCardPermission(isImage: Boolean): Boolean =
        sharedRepository.loadStorageUri(isImage)?.let { uri ->
            checkNotNull(DocumentFile.fromTreeUri(context, uri)).canWrite()
        } == true

}
