/*
 * Adds a MainViewModel step that calls updateAndDeleteEntity on each given entity, in list order,
 * inside viewModelScope.
 */
package com.galvitro.ui.main

import androidx.lifecycle.viewModelScope

import com.galvitro.common.event.Event
import com.galvitro.common.results.MediaStoreResult
import com.galvitro.db.entity.ThetaEntity

import kotlinx.coroutines.launch

fun MainViewModel.postProcessDelete(thetaEntityList: MutableList<ThetaEntity>) {
    viewModelScope.launch {
        thetaEntityList.forEach {
            photoRepository.updateAndDeleteEntity(it)
        }
        // Reached only after the loop finishes, so an update that throws skips this post.
        deleteResultLiveData.postValue(Event(MediaStoreResult.Success))
    }
}
