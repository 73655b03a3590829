/*
 * Fetches firmware data from the firmware server over OkHttp on the IO dispatcher. getFirmwareList
 * downloads a model's list and parses it with the Moshi adapter, and getFirmwareSize asks the size
 * of one file with a HEAD request. Both turn every failure into null. The public fields hold the
 * chosen update while the firmware screens move through it; as this is a singleton, they keep
 * their values until set again.
 */
package com.galvitro.di.repository

import android.content.Context
import com.galvitro.FlipperInitializer
import com.galvitro.thetalibrary.objects.FirmwareInfo
import com.galvitro.thetalibrary.objects.FirmwareList
import com.galvitro.thetalibrary.values.FirmwareModelUrls
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.ui.firmware.FirmwareData
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import timber.log.Timber

/**
 * The firmware lists and files on the firmware server, and the state of one firmware update that
 * the firmware screens share.
 */
@Singleton
class FirmwareRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val moshiRepository: MoshiRepository,
    private val urlRepository: UrlRepository,
) {
    val updateInfoList: MutableList<FirmwareInfo> = mutableListOf()
    var thetaModel: ThetaModel? = null
    var thetaVersion: String? = null
    var fileName: String = ""
    var firmwareData: FirmwareData? = null

    /**
     * The firmware list of model, newest first as the server gives it; null when the model has no
     * list or it cannot be fetched or read.
     */
    suspend fun getFirmwareList(model: ThetaModel): FirmwareList? = withContext(Dispatchers.IO) {
        // Models with no entry in FirmwareModelUrls return null without any request.
        val modelUrls = FirmwareModelUrls.getFromValue(model) ?: return@withContext null
        try {
            val request = Request.Builder().url(urlRepository.getFirmListUrl(modelUrls.serverUrl)).build()
            // use closes the response on every path, including the early returns inside the block.
            FlipperInitializer.getFirmwareOkHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext null
                val json = response.body?.string() ?: return@withContext null
                // Moshi gives null for a JSON null and throws for malformed JSON, which the catch
                // below turns into null.
                moshiRepository.getFirmwareListAdapter().fromJson(json)
            }
        } catch (e: Exception) {
            // Network errors and parse errors both end here.
            Timber.e(e)
            null
        }
    }

    /**
     * The size in bytes of the firmware file at filePath, from the length the server reports; null
     * when it cannot be asked.
     */
    suspend fun getFirmwareSize(filePath: String): Long? = withContext(Dispatchers.IO) {
        try {
            // HEAD asks for the headers only, so the file itself is not downloaded.
            val request = Request.Builder().url(urlRepository.getFirmDownloadUrl(filePath)).head().build()
            // The Content-Length header comes first; failing that, OkHttp's body length, which is
            // -1 when unknown.
            FlipperInitializer.getFirmwareOkHttpClient().newCall(request).execute().use { response ->
                response.header("Content-Length")?.toLongOrNull() ?: response.body?.contentLength()
            }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }
}
