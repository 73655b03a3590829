/*
 * Turns camera command responses into screen events. Each public action launches a coroutine in
 * viewModelScope, turns progressSpinnerLiveData on around one network call, and posts a one-shot
 * Event on success, or a busy event when the camera answers DISABLE_COMMAND. addPluginOrders and
 * setPluginOrders both build a package list and hand it to sendPluginOrders, which fixes its
 * length. Successful boots, uninstalls and order changes are also reported through
 * firebaseRepository. Camera model checks read the shared ThetaObject state, which getRunningState
 * refreshes.
 */
package com.galvitro.ui.plugin

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galvitro.common.event.Event
import com.galvitro.common.results.UninstallPluginResult
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.NetworkRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.objects.PluginsObject
import com.galvitro.thetalibrary.values.Errors
import com.galvitro.thetalibrary.values.State
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Plug-in screens: lists the camera's plug-ins with their order, boots, sets, orders and
 * uninstalls them, and reports whether a plug-in is running.
 */
class PluginViewModel @Inject constructor(
    private val networkRepository: NetworkRepository,
    private val sharedRepository: SharedRepository,
    private val firebaseRepository: FirebaseRepository
) : ViewModel() {

    val progressSpinnerLiveData = MutableLiveData<Boolean>()
    val errorDeviceBusyLiveData = MutableLiveData<Event<Unit>>()

    /** Each plug-in with its 1-based place in the camera's plug-in order, or -1 when it has none. */
    val pluginListLiveData = MutableLiveData<Event<List<Pair<PluginsObject, Int>>?>>()
    val bootPluginsLiveData = MutableLiveData<Event<Unit>>()
    val setPluginOrdersLiveData = MutableLiveData<Event<Unit>>()
    val uninstallPluginLiveData = MutableLiveData<Event<UninstallPluginResult>>()
    val pluginRunningLiveData = MutableLiveData<Event<Boolean>>()

    /** true when the running plug-in's web UI needs the warning first (it is not a camera-installed one). */
    val runningPluginWhiteListLiveData = MutableLiveData<Event<Boolean>>()

    fun getOrderedPlugins() {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            pluginListLiveData.postValue(Event(loadOrderedPlugins()))
            progressSpinnerLiveData.postValue(false)
        }
    }

    fun bootPlugins(plugin: PluginsObject) {
        // A plug-in with no package name cannot be addressed, so the call returns before the
        // spinner is shown.
        val packageName = plugin.packageName ?: return
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            val response = networkRepository.bootPlugin(packageName)
            // Falls back to the package name, so the Firebase report always gets a label.
            val name = plugin.pluginName ?: packageName
            if (isDone(response)) {
                firebaseRepository.sendPluginBootSuccess(name)
                bootPluginsLiveData.postValue(Event(Unit))
            } else {
                // Every failure is reported, but only DISABLE_COMMAND also raises the busy event;
                // other errors just hide the spinner.
                firebaseRepository.sendPluginBootFailed(name)
                if (isBusy(response)) {
                    errorDeviceBusyLiveData.postValue(Event(Unit))
                }
            }
            progressSpinnerLiveData.postValue(false)
        }
    }

    /** V models: the chosen plug-in becomes the one the camera boots. */
    fun setPlugins(plugin: PluginsObject) {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            // Null force and bootOptions are sent as false and an empty string; copy builds a new
            // object, so the caller's plugin keeps its nulls.
            val response = networkRepository.setPlugin(
                plugin.copy(force = plugin.force ?: false, bootOptions = plugin.bootOptions ?: "")
            )
            if (isDone(response)) {
                setPluginOrdersLiveData.postValue(Event(Unit))
            } else if (isBusy(response)) {
                errorDeviceBusyLiveData.postValue(Event(Unit))
            }
            progressSpinnerLiveData.postValue(false)
        }
    }

    /** Z1: the chosen plug-in takes the first free place of the order (of three). */
    fun addPluginOrders(list: List<Pair<PluginsObject, Int>>, plugin: PluginsObject) {
        // Rebuilds the current order from the list: entries marked -1 are dropped and the rest are
        // sorted by place. For example, [(A,2),(B,-1),(C,1)] gives [C, A].
        val ordered = list.filter { it.second != -1 }.sortedBy { it.second }.map { it.first }
            .toMutableList()
        // A plug-in already in the order keeps its place instead of being added a second time.
        if (ordered.none { it.packageName == plugin.packageName }) {
            ordered.add(plugin)
        }
        // When three places are already taken, the new plug-in ends up fourth, and
        // sendPluginOrders drops it because only the first size names are sent.
        sendPluginOrders(ordered.mapNotNull { it.packageName }, PLUGIN_ORDER_SIZE)
    }

    fun setPluginOrders(list: List<PluginsObject>, canUsePluginList: Boolean) {
        // Cameras with a plug-in list take the whole order; the others have three places.
        val size = if (canUsePluginList) list.size else PLUGIN_ORDER_SIZE
        sendPluginOrders(list.mapNotNull { it.packageName }, size)
    }

    fun unInstallPlugin(packageName: String, position: Int) {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            val response = networkRepository.uninstallPlugin(packageName)
            if (isDone(response)) {
                firebaseRepository.sendUnInstallPlugin(packageName)
                uninstallPluginLiveData.postValue(Event(UninstallPluginResult.Success(position)))
            } else {
                // Any failure, busy included, posts Error with no position.
                uninstallPluginLiveData.postValue(Event(UninstallPluginResult.Error))
            }
            progressSpinnerLiveData.postValue(false)
        }
    }

    fun getRunningState() {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            // A null state leaves ThetaObject as it was, so isRunningPlugin answers from the last
            // stored state.
            networkRepository.getStateAsync()?.let { ThetaObject.setState(it) }
            pluginRunningLiveData.postValue(Event(ThetaObject.isRunningPlugin()))
            progressSpinnerLiveData.postValue(false)
        }
    }

    fun checkRunningPluginWhiteList() {
        viewModelScope.launch {
            val plugins = networkRepository.listPlugin()?.results?.plugins
            val running = plugins?.firstOrNull { it.running == true }
            // When nothing is running or the listing fails, running is null, its type is not
            // system, and true is posted.
            runningPluginWhiteListLiveData.postValue(Event(running?.type != PLUGIN_TYPE_SYSTEM))
        }
    }

    private fun sendPluginOrders(packageNames: List<String>, size: Int) {
        // Empty places are sent as empty strings.
        val orders = (0 until size).map { packageNames.getOrNull(it) ?: "" }
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            val response = networkRepository.setPluginOrders(orders)
            if (isDone(response)) {
                firebaseRepository.sendPluginOrderChanged(orders)
                setPluginOrdersLiveData.postValue(Event(Unit))
            } else if (isBusy(response)) {
                errorDeviceBusyLiveData.postValue(Event(Unit))
            }
            progressSpinnerLiveData.postValue(false)
        }
    }

    private suspend fun loadOrderedPlugins(): List<Pair<PluginsObject, Int>>? {
        // A failed listing gives null rather than an empty list, and that null is posted inside
        // the Event.
        val plugins = networkRepository.listPlugin()?.results?.plugins ?: return null
        // Only Z1 cameras and cameras with a plug-in list keep an order; on other cameras, or when
        // fetching the order fails, every plug-in gets -1.
        val orders = if (ThetaObject.isZ1() || ThetaObject.canUsePluginList()) {
            networkRepository.getPluginOrders()?.results?.pluginOrders ?: emptyList()
        } else {
            emptyList()
        }
        return plugins.map { plugin ->
            val index = orders.indexOf(plugin.packageName)
            plugin to if (index == -1) -1 else index + 1
        }
    }

    private fun isDone(response: CommandsResponse?) =
        response != null && response.state == State.DONE.value

    /**
     * True only when the error code is DISABLE_COMMAND; a null response or a null error is never
     * counted as busy.
     */
    private fun isBusy(response: CommandsResponse?) =
        response?.error?.code == Errors.DISABLE_COMMAND.value

    companion object {
        /**
         * Number of order places on cameras that have no plug-in list.
         */
        private const val PLUGIN_ORDER_SIZE = 3
        private const val PLUGIN_TYPE_SYSTEM = "system"
    }
}
