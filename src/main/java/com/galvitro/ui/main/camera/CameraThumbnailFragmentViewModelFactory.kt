/*
 * Chooses the ViewModel factory for the thumbnail fragment, preferring the produced owner's
 * default factory.
 */
package com.galvitro.ui.main.camera

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider

// Uses the owner's default factory if it has one, otherwise the fragment's.
class CameraThumbnailFragmentViewModelFactory(private val ownerProducer: () -> Any?,
                                              private val thisViewModels: Fragment
) : () -> ViewModelProvider.Factory {
  override fun invoke(): ViewModelProvider.Factory {
      // ownerProducer runs on each invocation. A null owner, or one without a default factory,
      // falls back to the fragment's own factory.
      return (ownerProducer() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: thisViewModels.defaultViewModelProviderFactory
  }
}
