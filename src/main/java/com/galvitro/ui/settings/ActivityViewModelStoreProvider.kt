package com.galvitro.ui.settings

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Supplies the ViewModelStore of the hosting activity, so view models are shared with it.
 */
val Fragment.activityViewModelStoreProvider: () -> ViewModelStore
    get() = { requireActivity().viewModelStore }
