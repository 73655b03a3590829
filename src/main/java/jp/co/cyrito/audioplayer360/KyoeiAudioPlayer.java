/*
 * Wraps a native audio engine from the "nativeAudio-lib" library in a player-style Java API, where
 * each control and query method hands its arguments straight to a matching private native method.
 * create must run before the other calls, because it gives the native player its sample rate and
 * buffer size. A source is given either as a file path or as a content URI, which is turned into a
 * /proc/self/fd path first. Native code calls back into static methods, which pass each event to
 * one static listener set through setCallbacks and shared by every instance.
 */
package jp.co.cyrito.audioplayer360;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileNotFoundException;

public class KyoeiAudioPlayer {
    private final String TAG = "KyoeiAudioPlayer";
    private final int SAMPLING_RATE = 48000;

    // mp4読み込みエラーの種類
    public final int MP4_READ_SUCCESS = 0;
    public final int MP4_READ_ERROR = 1;
    public final int MP4_FORMAT_UNSUPPORTED = 2;

    // URIが無効な時のエラー
    public final int URI_ERROR = 3;

    // ネイティブ側から参照されるポインタ
    private long mNativeContext;
    private Context mContext;
    // コールバックインターフェイスのクラスを代入
    private static PlayerCallbacks mPlayerCallbacks;

    static {
        System.loadLibrary("nativeAudio-lib");
    }

    public KyoeiAudioPlayer() {

    }

    public void create(Context context) {
        mContext = context;

        AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The property comes back as a string, so parseInt throws NumberFormatException if it is
        // missing or not a number, and create then stops before the native player is made.
        int bufSize = Integer.parseInt(audioManager.getProperty(
                AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
        Log.d(TAG, "bufSize = " + bufSize);
        // The rate is always the fixed 48000 Hz, while the buffer size follows the device.
        ndkCreatePlayer(SAMPLING_RATE, bufSize);
    }


    public int setDataSource(Uri uri, ContentResolver cr) {
        // urifdをファイル名として渡す
        ParcelFileDescriptor pfd = null;

        try {
            pfd = cr.openFileDescriptor(uri, "r");
            // detachFd hands the raw descriptor over, so pfd no longer owns or closes it, and the
            // native side opens it by path; for example, descriptor 57 becomes "/proc/self/fd/57".
            String temp = "/proc/self/fd/" + pfd.detachFd();
            return ndkSetFile(temp);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // This is reached only when openFileDescriptor throws FileNotFoundException, and it
        // returns 3.
        return URI_ERROR;
    }

    public int setDataSource(String path) {
        return ndkSetFile(path);
    }

    public void start() {
        ndkAudioPlay();
    }

    public void stop() {
        ndkAudioStop();
    }

    public void pause() {
        ndkAudioPause();
    }

    public void reset() { ndkReset(); }

    public void release() {
        ndkDelete();
    }

    public void setVolume(int leftVol, int rightVol) { ndkSetVolume(leftVol, rightVol); }

    public void seekTo(int timeMsec) { ndkSeekTo(timeMsec); }

    public void setOutputDevice(int deviceId){
        ndkSetOutputDevice(deviceId);
    }

    public void setCear(boolean flag) { ndkSetCear(flag); }

    public void setDirection(float azimuth, float elevation, float distRate, float directionalGain, float reverbLevel) {
        ndkSetDirection(azimuth, elevation, distRate, directionalGain, reverbLevel);
    }

    public void setAmbiOutputCh(int ambiSpkCfg) { ndkSetAmbiOutputCh(ambiSpkCfg); }

    public void setHRTF(boolean flag) { ndkSetHRTF(flag); }

    public boolean isPlaying() {
        return ndkIsPlaying();
    }

    public int getCurrentPosition() {
        return ndkGetCurrentPosition();
    }

    public int getDuration() {
        return ndkGetDuration();
    }

    // このコンストラクトファイルにインターフェイスを通してコールバックを登録する
    public void setCallbacks(PlayerCallbacks playerCallbacks) {
        // The listener is stored before native registration, so a callback that fires right after
        // registration already has a target.
        mPlayerCallbacks = playerCallbacks;

        // インターフェイスメソッド群を登録
        ndkSetCallbacks();
    }

    // 再生終了時にネイティブ側からコールバックされるメソッド
    public static void onCompletionCallback() {
        // setCallbacks must have run first, or this static field is null and the call throws
        // NullPointerException.
        mPlayerCallbacks.onCompletion();
    }

    public static void onStartCallback() {
        mPlayerCallbacks.onAudioPlayerStarted();
    }

    public static void onStopCallback() {
        mPlayerCallbacks.onAudioPlayerStopped();
    }

    private native void ndkCreatePlayer(int samplingRate, int bufferSize);
    private native int ndkSetFile(String filename);
    private native void ndkAudioPlay();
    private native void ndkAudioStop();
    private native void ndkAudioPause();
    private native void ndkReset();
    private native void ndkDelete();
    private native void ndkSetVolume(int leftVol, int rightVol);
    private native void ndkSeekTo(int timeMsec);
    private native void ndkSetOutputDevice(int deviceId);
    private native void ndkSetCear(boolean flag);
    private native void ndkSetDirection(float azimuth, float elevation, float distRate, float directionalGain,
                                        float reverbLevel);
    private native void ndkSetAmbiOutputCh(int ambiOutputCh);
    private native void ndkSetHRTF(boolean flag);
    private native boolean ndkIsPlaying();
    private native int ndkGetCurrentPosition();
    private native int ndkGetDuration();
    private native void ndkSetCallbacks();

    // エンジンの再生前/再生中/終了時などのコールバックインターフェイスを定義
    public interface PlayerCallbacks {
        void onCompletion();
        void onAudioPlayerStarted();
        void onAudioPlayerStopped();
    }
}
