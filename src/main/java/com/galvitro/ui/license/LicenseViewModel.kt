/*
 * Loads the plugin list and one plugin's license text through the network repository on the view
 * model's coroutine scope, and posts each result as a one-shot Event. Each loader sets
 * progressSpinnerLiveData to true before its request and to false after it, whatever the result.
 */
package com.galvitro.ui.license

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galvitro.common.event.Event
import com.galvitro.di.repository.NetworkRepository
import com.galvitro.thetalibrary.objects.PluginsObject
import javax.inject.Inject
import kotlinx.coroutines.launch

class LicenseViewModel @Inject constructor(private val networkRepository: NetworkRepository) :
    ViewModel() {

    /**
     * True while a request is running; both loaders share this flag.
     */
    val progressSpinnerLiveData = MutableLiveData<Boolean>()

    val getPluginListLiveData = MutableLiveData<Event<List<PluginsObject>>>()

    val getPluginLicenseLiveData = MutableLiveData<Event<String>>()

    /**
     * Get plugin list
     */
    fun getPluginList() {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            val response = networkRepository.listPlugin()
            // A null response, results or plugins list posts nothing, so observers get no event,
            // but the spinner is still cleared below.
            response?.results?.plugins?.let {
                getPluginListLiveData.postValue(Event(it))
            }
            progressSpinnerLiveData.postValue(false)
        }
    }

    /**
     * Get plugins license
     */
    fun getPluginLicense(pluginPackage: String) {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            val response = networkRepository.getPluginLicense(pluginPackage)
            // A null license also posts nothing; only the spinner flag changes.
            response?.let {
                getPluginLicenseLiveData.postValue(Event(it))
            }
            progressSpinnerLiveData.postValue(false)
        }
    }
}
