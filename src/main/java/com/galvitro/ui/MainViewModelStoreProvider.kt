/*
 * Yields the activity's ViewModelStore, fetched each time the function is invoked.
 */
package com.galvitro.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class MainViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
