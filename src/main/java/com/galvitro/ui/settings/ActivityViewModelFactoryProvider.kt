package com.galvitro.ui.settings

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Supplies the default ViewModelProvider.Factory of the hosting activity.
 */
val Fragment.activityViewModelFactoryProvider: () -> ViewModelProvider.Factory
    get() = { requireActivity().defaultViewModelProviderFactory }
