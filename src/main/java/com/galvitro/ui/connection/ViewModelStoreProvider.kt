/*
 * Looks up the ViewModelStore of whatever owner ownerProducer returns at call time, so the store
 * follows the owner that producer chooses.
 */
package com.galvitro.ui.connection

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        val owner = ownerProducer()
        return owner.viewModelStore
    }
}
