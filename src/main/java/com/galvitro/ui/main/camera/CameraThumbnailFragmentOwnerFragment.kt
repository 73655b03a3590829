package com.galvitro.ui.main.camera

import androidx.fragment.app.Fragment

// Supplies the fragment itself as the ViewModel owner.
class CameraThumbnailFragmentOwnerFragment(private val thisViewModels: Fragment) : () -> Fragment {
  /**
   * Always returns the same fragment it was built with.
   */
  override fun invoke(): Fragment {
    return thisViewModels
  }
}
