/*
 * Builds the intent that hands a file to a separate editing app. If that app's package is
 * installed, it returns a targeted ACTION_SEND with the file URI; otherwise it returns an
 * ACTION_VIEW to its store page. Each branch first logs its own analytics event.
 */
package com.galvitro.di.repository

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.galvitro.R
import com.galvitro.thetalibrary.utils.ExternalUtil

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ExternalRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val firebaseRepository: FirebaseRepository
) {

    /**
     * The installed check runs on every call, so installing the app later changes the result
     * without a restart.
     */
    fun createThetaPlusIntent(fileUri: Uri): Intent = with(context) {
        if (ExternalUtil.isInstalled(context, getString(R.string.text_package_theta_plus))) {
            firebaseRepository.trackEditImageWithThetaPlus()
            createThetaPlusAppIntent(fileUri)
        } else {
            firebaseRepository.trackEditWithThetaPlus()
            createThetaPlusStoreIntent()
        }
    }

    private fun createThetaPlusAppIntent(fileUri: Uri): Intent =
        Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_STREAM, fileUri)
            setClassName(
                context.getString(R.string.text_package_theta_plus),
                context.getString(R.string.text_class_theta_plus)
            )
        }

    private fun createThetaPlusStoreIntent(): Intent =
        Intent(Intent.ACTION_VIEW).apply {
            // The store prefix and the package id are joined with no separator, so the prefix
            // resource must end exactly where the id begins.
            data = Uri.parse(
                context.getString(R.string.text_store_theta_plus) +
                        context.getString(R.string.text_package_theta_plus)
            )
        }
}
