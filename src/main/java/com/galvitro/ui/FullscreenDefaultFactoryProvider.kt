/*
 * Returns the activity's default ViewModelProvider.Factory, read from the activity on each
 * invocation.
 */
package com.galvitro.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class FullscreenDefaultFactoryProvider(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
