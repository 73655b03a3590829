/*
 * Runs the splash screen's startup work: it refreshes news and compares it with the cached list,
 * checks the camera connection, checks registration before a shooting transition, migrates stored
 * preferences and the database, and downloads A-GPS data and then writes it to the camera. Each
 * public method except getRecentNews returns nothing and reports through posted LiveData values,
 * so callers observe the fields. recentNewsLiveData emits the news comparison only after both a
 * non-plugin connection error and a comparison result exist. The A-GPS write starts only from the
 * download collector's success branch.
 */
package com.galvitro.ui.splash

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galvitro.common.event.Event
import com.galvitro.common.results.ConnectionResult
import com.galvitro.common.results.DownloadResult
import com.galvitro.common.results.NewsResult
import com.galvitro.common.results.PrepareTransitionResult
import com.galvitro.di.repository.AgpsRepository
import com.galvitro.di.repository.MigrateRepository
import com.galvitro.di.repository.NetworkRepository
import com.galvitro.di.repository.RssRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ThetaRepository
import com.galvitro.di.repository.TransitionRepository
import com.galvitro.di.repository.UrlRepository
import com.galvitro.di.repository.WifiRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.utils.DateTimeUtil
import com.galvitro.values.ConnectionError
import com.galvitro.values.ConnectionType
import org.threeten.bp.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class SplashViewModel @Inject constructor(
    private val rssRepository: RssRepository,
    private val thetaRepository: ThetaRepository,
    private val migrateRepository: MigrateRepository,
    private val sharedRepository: SharedRepository,
    private val wifiRepository: WifiRepository,
    private val transitionRepository: TransitionRepository,
    private val agpsRepository: AgpsRepository,
    private val urlRepository: UrlRepository,
    private val networkRepository: NetworkRepository
) : ViewModel() {
    val connectedLiveData = MutableLiveData<ConnectionType>()
    /**
     * Fed only by the two sources added in init, never posted to directly by the public methods.
     */
    val recentNewsLiveData = MediatorLiveData<NewsResult.RecentNewsResult>()
    val migrationLiveData = MutableLiveData<Unit>()
    val prepareTransitionLiveData = MutableLiveData<Event<PrepareTransitionResult>>()
    val notRegisteredLiveData = MutableLiveData<Event<String>>()
    val pluginRunningLiveData = MutableLiveData<Unit>()

    /**
     * Set only by isConnection for errors other than PLUGIN_RUNNING; its value matters only as a
     * non-null gate for news emission.
     */
    private val connectionErrorLiveData = MutableLiveData<ConnectionError>()
    private val existRecentNewsLiveData = MutableLiveData<NewsResult.RecentNewsResult>()

    init {
        // Either arrival order ends in one emission: if the error comes first and the news later,
        // the second source fires; if the news comes first, this one fires when the error arrives.
        recentNewsLiveData.addSource(connectionErrorLiveData) {
            existRecentNewsLiveData.value?.let {
                recentNewsLiveData.postValue(it)
            }
        }

        recentNewsLiveData.addSource(existRecentNewsLiveData) {
            if (connectionErrorLiveData.value != null) {
                recentNewsLiveData.postValue(it)
            }
        }
    }

    /**
     * Yields a flag that is true when any mismatched new entry is important, plus a count of
     * mismatched positions, posted to existRecentNewsLiveData.
     */
    fun checkNews() {
        viewModelScope.launch {
            val beforeList = rssRepository.getNewsList()
            var difference = false
            var importantDifference = 0

            // The cache is cleared before fetching, so a failed fetch must put the old list back.
            rssRepository.clearNewsList()

            if (rssRepository.getNewsAsync()) {
                val afterList = rssRepository.getNewsList()

                // With no previous list, every fetched item counts, but difference is true even if
                // none is important.
                if (beforeList.isEmpty()) {
                    difference = true
                    importantDifference = afterList.size
                } else {
                    // The nested loops compare only entries at the same index, so the count covers
                    // positions up to the shorter list's size; before ids [a,b] and after ids
                    // [c,a,b] give 2, because index 2 has no partner.
                    afterList.forEachIndexed { index, afterData ->
                        beforeList.forEachIndexed { beforeIndex, beforeData ->
                            if (afterData.id != beforeData.id && index == beforeIndex) {
                                importantDifference++
                                if (!difference) {
                                    // Once difference is true it stays true; while false, each
                                    // later mismatch re-reads its entry's important flag.
                                    difference = afterData.important
                                }
                            }
                        }
                    }
                }
            } else {
                // On failure the result stays (false, 0).
                rssRepository.restoreNewsList(beforeList)
            }
            existRecentNewsLiveData.postValue(NewsResult.RecentNewsResult(difference, importantDifference))
        }
    }

    /**
     * Reads synchronously; before checkNews has posted, or while its post is pending, this returns
     * the default (false, 0).
     */
    fun getRecentNews(): NewsResult.RecentNewsResult {
        return existRecentNewsLiveData.value ?: NewsResult.RecentNewsResult(false, 0)
    }

    /**
     * Result types other than Success and Error post nothing.
     */
    fun isConnection(connectionType: ConnectionType) {
        viewModelScope.launch {
            val result = thetaRepository.isConnection(connectionType)
            if (result is ConnectionResult.Success) {
                connectedLiveData.postValue(result.connectionType)
            } else if (result is ConnectionResult.Error) {
                // Kept apart from connectionErrorLiveData so a running plugin does not release the
                // news result.
                if (result.connectionError == ConnectionError.PLUGIN_RUNNING) {
                    pluginRunningLiveData.postValue(Unit)
                } else {
                    connectionErrorLiveData.postValue(result.connectionError)
                }
            }
        }
    }

    fun prepareTransition() {
        viewModelScope.launch {
            // An unregistered camera gets its SSID posted, wrapped in a single-use Event, and no
            // transition is prepared.
            if (!wifiRepository.isConnectingRegisteredTheta()) {
                notRegisteredLiveData.postValue(Event(wifiRepository.getSsid()))
                return@launch
            }
            val result = transitionRepository.prepareTransition(ConnectionType.SHOOTING)
            prepareTransitionLiveData.postValue(Event(result))
        }
    }

    /**
     * migrationLiveData is posted whether migration succeeds or throws, so the screen can always
     * move on.
     */
    fun checkMigrate() {
        viewModelScope.launch {
            try {
                Timber.d("migrate start")
                // Preference migration runs only when the stored flag reads false.
                if (!sharedRepository.loadMigratePreference()) {
                    migrateRepository.migratePreference()
                }
                migrateRepository.findTransferred()?.let {
                    // A null or empty transfer result skips database migration.
                    if (!it.isNullOrEmpty()) {
                        migrateRepository.migrateDatabase(it)
                    }
                }
                Timber.d("migrate complete")
            } catch (e: Exception) {
                Timber.e(e)
            }
            migrationLiveData.postValue(Unit)
        }
    }

    fun getAGpsInfo() {
        // Runs on the caller's thread before the need check, so the limit is updated even when no
        // download follows.
        agpsRepository.checkLimit()
        if (!agpsRepository.isNeedToGet()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            networkRepository.downloadFile(urlRepository.aGpsOfflineInfoUrl.toString(), agpsRepository.getFileName())
                .collect { state ->
                    when (state) {
                        is DownloadResult.Success -> {
                            Timber.d("success get")
                            // The timestamp is saved in RFC 1123 format before the write is tried,
                            // so it is recorded even when writeFileAGps returns early.
                            sharedRepository.saveDateTimeAgps(DateTimeUtil.getZoneDateTime().format(DateTimeFormatter.RFC_1123_DATE_TIME))
                            writeFileAGps()
                        }
                        is DownloadResult.Progress -> {
                            Timber.d(state.progress.toString())
                        }
                        is DownloadResult.Error -> {
                            Timber.d("error get")
                        }
                        DownloadResult.Cancel -> {
                            /* Do nothing */
                        }
                    }
                }
        }
    }

    /**
     * A-GPSデータファイルをカメラに書き込み
     */
    private fun writeFileAGps() {
        // A-GPSファイル送信先カメラはWiFi接続が必要でオプションで有効になっていることが必須
        if (!ThetaObject.isConnectedWifi() || !ThetaObject.canUseAGps() || !sharedRepository.loadAGpsFlag()) {
            return
        }
        // The write runs in its own IO coroutine, and its outcome is only logged, never posted to
        // any LiveData.
        viewModelScope.launch(Dispatchers.IO) {
            networkRepository.writeFile(agpsRepository.getFileName(), true)
                .collect { state ->
                    when (state) {
                        is DownloadResult.Success -> {
                            Timber.d("success writeFile")
                        }
                        is DownloadResult.Progress -> {
                            Timber.d(state.progress.toString())
                        }
                        is DownloadResult.Error -> {
                            Timber.d("error writeFile")
                        }
                        DownloadResult.Cancel -> {
                            /* Do nothing */
                        }
                    }
                }
        }
    }
}
