/*
 * Returns the host activity's ViewModelStore when invoked; requireActivity throws if the fragment
 * is not attached.
 */
package com.galvitro.ui.shooting

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
