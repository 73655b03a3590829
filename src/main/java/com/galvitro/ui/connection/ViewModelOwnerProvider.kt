/*
 * Returns the same fragment on every call. A Fragment is a ViewModelStoreOwner, so this can serve
 * as the ownerProducer for the store and factory providers.
 */
package com.galvitro.ui.connection

import androidx.fragment.app.Fragment

class ViewModelOwnerProvider(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke() = fragment
}
