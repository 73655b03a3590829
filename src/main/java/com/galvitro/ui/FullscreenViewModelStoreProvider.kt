/*
 * Returns the activity's ViewModelStore, looked up on each invocation rather than captured at
 * construction.
 */
package com.galvitro.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class FullscreenViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
