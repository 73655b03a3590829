/*
 * Sends camera.setOptions and reports the outcome as a NetworkResult rather than a nullable
 * response. For an OSC1 connection it copies the Options fields one by one into an OptionsOSC1 and
 * adds the current session id under the OSC1 command name. Otherwise it sends the Options object
 * as it is under the OSC2 name. A DONE response becomes Success. An error object becomes Error
 * with the code mapped through Errors.getFromValue. A null response, a response without an error,
 * or a thrown exception becomes Error(null).
 */
package com.galvitro.di.repository

import com.galvitro.common.results.NetworkResult
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.request.CommandsRequest
import com.galvitro.thetalibrary.http.request.commands.CameraSetOptions
import com.galvitro.thetalibrary.http.request.commands.CameraSetOptionsOSC1
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC1
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.objects.Options
import com.galvitro.thetalibrary.objects.OptionsOSC1
import com.galvitro.thetalibrary.values.Errors
import com.galvitro.thetalibrary.values.State

import timber.log.Timber

class SetOptionsAsyncCommand(private val options: Options,
                             private val repository: NetworkRepository
){

    /**
     * コマンド：camera.setOptions(options)
     * 非同期処理
     * ```
     * options.captureMode: String => 撮影モード（静止画/動画）
     * options.exposureProgram: Int => 露出プログラム
     * options.iso: Int => ISO感度
     * options.shutterSpeed: Double => シャッタースピードを単位：秒 とした値
     * options.aperture: Float => 絞り値
     * options.whiteBalance: String => ホワイトバランス
     * options._colorTemperature: Int => 色温度を単位：K とした値
     * options.exposureCompensation: Float => 露出補正値
     * options.fileFormat: FileFormatObject {type,height,width} => 画像の解像度と形式を指定
     * options.exposureDelay: Int => セルフタイマーの遅延時間を単位：秒 とした値
     * options.captureInterval: Int => 静止画タイムラプスの撮影間隔
     * options.captureNumber: Int => 静止画タイムラプスの撮影枚数となる値
     * options.sleepDelay: Int => スリープ遅延時間（本体スリープモードに入るまでの時間を単位：秒とした値）
     * options.offDelay: Int => パワーオフ遅延時間（本体電源が切れるまでの時間を単位：秒とした値）
     * options.totalSpace: Int => 本体総ストレージ容量を単位：バイトとした値
     * options.remainingSpace: Long => 本体の残りの空き容量を単位：バイトとした値
     * options.remainingPictures: Int => 設定と残りの空き容量を考慮し本体に撮影できる画像の枚数を示す値
     * options.remainingVideoSeconds: Int => 設定と残りの空き容量を考慮し本体に撮影できる動画の時間を単位：秒とした値
     * options.gpsInfo: GpsInfoObject => GPS情報
     * options.dateTimeZone: String => 本体日時
     * options.hdr: String => HDRモード(画像合成モード)
     * options.exposureBracket: ExposureBracketObject => 露出ブラケット
     * options.gyro: Boolean => ジャイロセンサが使えるかどうか
     * options.gps: Boolean => GPSセンサが使えるかどうか
     * options.imageStabilization: String => 動画手振れ補正
     * options.wifiPassword: String => wifiアクセスポイントのパスワード
     * options.clientVersion: Int => クライアントペアリングのシーケンス管理で使用
     * options._filter: String => 静止画キャリブレーション情報
     * options._compositeShootingTime: Int => インターバル合成撮影の「SHOOTING TIME」
     * options._compositeShootingOutputInterval: Int => インターバル合成撮影の「SHOOTING INTERVAL」
     * options._autoBracket: AutoBracketObject => インターバル合成撮影の「AUTO BRACKET」
     * ```
     */
    suspend operator fun invoke():NetworkResult {
        // Declared without a value so that each branch below assigns it exactly once.
        val commandsRequest :CommandsRequest
        // The branch is chosen by ThetaObject.isConnectedOSC1() at the moment of each invoke.
        if (ThetaObject.isConnectedOSC1()) {
            // Three fields are renamed in the copy: captureInterval goes to _captureInterval,
            // captureNumber to _captureNumber, and remainingVideoSeconds to _remainingVideos. All
            // the others keep their names, including _latestEnabledExposureDelayTime,
            // _shutterVolume and _ssid, which the doc comment above does not list.
            val cameraSetOptionsOSC1 = CameraSetOptionsOSC1(options = OptionsOSC1(
                captureMode = options.captureMode,
                exposureProgram = options.exposureProgram,
                iso = options.iso,
                shutterSpeed = options.shutterSpeed,
                aperture = options.aperture,
                whiteBalance = options.whiteBalance,
                _colorTemperature = options._colorTemperature,
                exposureCompensation = options.exposureCompensation,
                fileFormat = options.fileFormat,
                exposureDelay = options.exposureDelay,
                _latestEnabledExposureDelayTime = options._latestEnabledExposureDelayTime,
                _captureInterval = options.captureInterval,
                _captureNumber = options.captureNumber,
                sleepDelay = options.sleepDelay,
                offDelay = options.offDelay,
                totalSpace = options.totalSpace,
                remainingSpace = options.remainingSpace,
                remainingPictures = options.remainingPictures,
                _remainingVideos = options.remainingVideoSeconds,
                gpsInfo = options.gpsInfo,
                dateTimeZone = options.dateTimeZone,
                hdr = options.hdr,
                exposureBracket = options.exposureBracket,
                gyro = options.gyro,
                gps = options.gps,
                imageStabilization = options.imageStabilization,
                _shutterVolume = options._shutterVolume,
                _ssid = options._ssid,
                wifiPassword = options.wifiPassword,
                clientVersion = options.clientVersion,
                _filter = options._filter,
                _compositeShootingTime = options._compositeShootingTime,
                _compositeShootingOutputInterval = options._compositeShootingOutputInterval,
                _autoBracket = options._autoBracket
            ),
            sessionId = ThetaObject.getSessionId()!!.sessionId)
            // An OSC1 request needs an open session. If getSessionId() returns null, the !! above
            // throws NullPointerException before the try block, so it reaches the caller instead
            // of becoming an Error result.
            commandsRequest =  CommandsRequest(CommandsNameOSC1.CAMERA_SET_OPTIONS.value,cameraSetOptionsOSC1)
        } else {
            // The OSC2 form carries no session id and sends every field of options without
            // renaming.
            commandsRequest = CommandsRequest(CommandsNameOSC2.CAMERA_SET_OPTIONS.value,
                CameraSetOptions(options))
        }
        // Only the network call and the response mapping are inside the try, so only failures from
        // this point on are turned into Error(null).
        try {
            val commandsResponse = repository.getCommandsRequest(commandsRequest)
            return if (commandsResponse?.state == State.DONE.value) {
                // Success wraps the whole response, so callers can still read its other fields.
                NetworkResult.Success(commandsResponse)
            } else {
                // If error is present but its code is null, the !! below throws
                // NullPointerException. The catch block then turns that into a logged Error(null).
                if (commandsResponse?.error != null) {
                    NetworkResult.Error(
                        Errors.getFromValue(commandsResponse.error?.code!!)
                    )
                } else {
                    // Reached for a null response or for a state other than DONE with no error
                    // object.
                    NetworkResult.Error(null)
                }
            }
        } catch (error: Exception) {
            // Exceptions are logged and give the same Error(null) as a failure with no error
            // information.
            Timber.e(error)
            return NetworkResult.Error(null)
        }
    }
}
