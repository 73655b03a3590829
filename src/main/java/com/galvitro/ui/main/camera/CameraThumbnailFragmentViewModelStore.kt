/*
 * Looks up ViewModel storage through ownerProducer each time it is invoked.
 */
package com.galvitro.ui.main.camera

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

// Supplies the ViewModelStore of the produced owner.
class CameraThumbnailFragmentViewModelStore(private val ownerProducer: () -> Any?) : () -> ViewModelStore {
  override fun invoke(): ViewModelStore {
    // The hard cast throws if the produced owner is not a ViewModelStoreOwner.
    return (ownerProducer() as ViewModelStoreOwner).viewModelStore
  }
}
