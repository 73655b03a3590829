/*
 * Plays a movie file's audio through a spatial audio player and keeps its listening direction in
 * step with both the viewer's camera angle and the timed tilt data stored in the file. The
 * constructor opens the audio and a reader for the file's first RDTD tilt box from the same path.
 * start launches a timer that, while audio plays, reads the next tilt sample and combines it with
 * the last camera angle through setDirection. seekTo hands its position to the timer thread so the
 * tilt reading follows the audio, and completion reopens the tilt reader. release stops the timer
 * and frees the player and the reader.
 */
package cn.galvitro.movie.audio;

import android.content.Context;
import android.net.Uri;

import cn.galvitro.eventlistener.OnMovieErrorListener;
import cn.galvitro.movie.MovieEquirectangular;
import cn.galvitro.util.FileUtil;

import com.galvitro.thetaexiflibrary.MovieTopBottomCorrectionReader;
import com.galvitro.thetaexiflibrary.Mpeg4BoxReader;
import com.galvitro.thetaexiflibrary.Mpeg4ReadException;
import com.galvitro.thetaexiflibrary.entity.BoxType;
import com.galvitro.thetaexiflibrary.entity.Mp4Box;
import com.galvitro.thetaexiflibrary.entity.TopBottomCorrection;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyrito.audioplayer360.KyoeiAudioPlayer;

public class AudioPlayer {

    private KyoeiAudioPlayer player;

    /**
     * Last camera angle and negated tilt; each setter resends all four so one source never
     * overwrites the other.
     */
    private float currentAzimuth = 0;
    private float currentElevation = 0;
    private float currentPitch = 0;
    private float currentRoll = 0;

    private MovieEquirectangular.OnCompletionListener completionListener;
    private OnMovieErrorListener errorListener;
    private Timer tiltCorrectionTimer;
    private TimerTask tiltCorrectionTask;
    private MovieTopBottomCorrectionReader tiltReader;
    /**
     * A value of -1 means no seek is pending. seekTo writes it on the caller's thread and the
     * timer thread consumes it, hence volatile.
     */
    private volatile int pendingSeekPosition = -1;

    /**
     * Result code of setDataSource, where 0 means success; it stays -1 until that call returns.
     */
    private int mp4ReadResult = -1;

    public AudioPlayer(Context context, Uri movieFileUri) throws IOException, Mpeg4ReadException {
        player = new KyoeiAudioPlayer();

        player.create(context);
        player.setHRTF(true);
        player.setCear(false);
        player.setAmbiOutputCh(2);

        player.setCallbacks(new KyoeiAudioPlayer.PlayerCallbacks(){

            @Override
            public void onCompletion() {
                if(completionListener != null){
                    completionListener.onCompletion();
                }
                // The tilt reader is reopened after every completion so a later start can read
                // tilt data again. A failure goes to the error listener if one is set and is
                // otherwise dropped.
                try {
                    tiltReader.reOpen();
                } catch(IOException | Mpeg4ReadException e){
                    if (errorListener != null) {
                        errorListener.onException(e);
                    }
                }
            }

            @Override
            public void onAudioPlayerStarted() {

            }

            @Override
            public void onAudioPlayerStopped() {

            }
        });

        String movieFilePath = FileUtil.getMovieFilePath(context, movieFileUri);
        // Any nonzero result aborts construction with the code in the message, before the tilt
        // reader is opened.
        mp4ReadResult = player.setDataSource(movieFilePath);
        if(isStateNG()){
            throw new IOException("can't use AudioPlayer360:" + mp4ReadResult);
        }


        File movieFile = new File(movieFilePath);
        Mpeg4BoxReader boxReader = new Mpeg4BoxReader(movieFile);
        // Only the first RDTD box is used; a file without one throws an IOException here.
        List<Mp4Box> tiltBoxes = boxReader.searchBox(BoxType.RDTD);
        if (tiltBoxes.isEmpty()) {
            throw new IOException("can't use AudioPlayer360: no RDTD box");
        }
        Mp4Box tiltBox = tiltBoxes.get(0);

        tiltReader = new MovieTopBottomCorrectionReader(movieFile, tiltBox);
    }

    public void prepare() throws IOException{
        if(isStateOK()){
        }
    }

    public void start() throws IOException, Mpeg4ReadException{

        player.start();

        // Aligns tilt reading with the audio position that start leaves the player at.
        tiltReader.setReadPosition(player.getCurrentPosition());

        // Interval between tilt samples, used below as the timer period.
        int intervalTime = tiltReader.getCorrectionIntervalTime();
        // The timer is created on the first start, or again after its task ended; later starts reuse
        // the running task, which skips its work while paused.
        if(tiltCorrectionTimer == null){
            tiltCorrectionTimer = new Timer();
            tiltCorrectionTask = new TimerTask(){
                @Override
                public void run() {
                    try {
                        // The field is read once into a local so the check and the use see the
                        // same value.
                        int seekPosition = pendingSeekPosition;
                        if(seekPosition >= 0) {
                            pendingSeekPosition = -1;
                            tiltReader.setReadPosition(seekPosition);
                        }
                        // While paused or stopped, the task keeps running but reads no tilt, so
                        // the tilt read position does not advance.
                        if(isPlaying()) {
                            TopBottomCorrection correction = tiltReader.getTopBottomCorrection();
                            setTiltCorrection(correction.getRoll(), correction.getPitch());
                        }
                    } catch (IOException | Mpeg4ReadException e) {
                        // A read error, such as reaching the end of the tilt data, cancels this
                        // task and its timer; tilt stays at its last value until the next start
                        // creates a new timer.
                        this.cancel();
                        tiltCorrectionTimer.cancel();
                        tiltCorrectionTimer = null;
                    }
                }
            };
            // A delay of zero applies the first correction at once, then one every intervalTime.
            tiltCorrectionTimer.schedule(tiltCorrectionTask, 0, intervalTime);
        }
    }

    public void stop(){
        player.stop();
    }

    public void pause() {
        player.pause();
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
        // Set after the audio seek; the timer moves the tilt reader to this position on its next
        // run.
        pendingSeekPosition = msec;
    }

    public void setDirection(float azi, float ele, float rol, float pitch, float yaw) {
        player.setDirection(azi, ele, rol, pitch, yaw);
    }

    public void release(){
        // The timer is cancelled first, so scheduled tilt updates stop before the player is reset
        // and released.
        if(tiltCorrectionTimer != null) {
            tiltCorrectionTimer.cancel();
            tiltCorrectionTimer.purge();
        }

        // Listeners are cleared so callbacks that arrive during teardown reach no caller code.
        completionListener = null;
        errorListener = null;

        player.reset();
        player.release();
        // Close errors are ignored, so release always finishes.
        try {
            tiltReader.close();
        } catch (IOException e) {
        }
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }


    public void setOnCompletionListener(MovieEquirectangular.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnMovieErrorListener(OnMovieErrorListener listener){
        this.errorListener = listener;
    }

    private boolean isStateOK(){
        return (mp4ReadResult == 0);
    }

    private boolean isStateNG(){
        return (mp4ReadResult != 0);
    }


    /**
     * altitude is stored as the elevation. Yaw is passed as 0 here and in setTiltCorrection, and
     * the stored tilt is resent unchanged.
     */
    public void setCameraAngle(float azimuth, float altitude) {
        currentAzimuth = azimuth;
        currentElevation = altitude;
        setDirection(currentAzimuth, currentElevation, currentRoll, currentPitch, 0);
    }

    public void setTiltCorrection(float roll, float pitch){
        // Tilt is negated to counter it: a recorded roll of 5 is sent as -5, together with the
        // last camera angle.
        currentRoll = -roll;
        currentPitch = -pitch;
        setDirection(currentAzimuth, currentElevation, currentRoll, currentPitch, 0);
    }
}
