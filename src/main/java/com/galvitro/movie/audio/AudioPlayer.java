/*
 * Plays a movie's audio through a wrapped native player and keeps its listening direction up to
 * date. The direction combines the camera azimuth and elevation from setCameraAngle with roll and
 * pitch from a top-bottom correction track, found through the movie's first RDTD box. The
 * constructor opens the data source, and it throws IOException if the player does not report
 * success or if no RDTD box exists. On its first start, start() schedules a timer task that
 * applies any pending seek to the tilt reader and, while playing, pushes the next correction.
 * seekTo hands its position to that timer thread through a volatile field, and release() stops the
 * timer, clears the listeners and frees the player and reader.
 */
package com.galvitro.movie.audio;

import android.content.Context;
import android.net.Uri;

import com.galvitro.eventlistener.OnMovieErrorListener;
import com.galvitro.movie.MovieEquirectangular;
import com.galvitro.thetaexiflibrary.MovieTopBottomCorrectionReader;
import com.galvitro.thetaexiflibrary.Mpeg4BoxReader;
import com.galvitro.thetaexiflibrary.Mpeg4ReadException;
import com.galvitro.thetaexiflibrary.entity.BoxType;
import com.galvitro.thetaexiflibrary.entity.Mp4Box;
import com.galvitro.thetaexiflibrary.entity.TopBottomCorrection;
import com.galvitro.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyrito.audioplayer360.KyoeiAudioPlayer;

public class AudioPlayer {
    /**
     * Made when the field is set up; the constructor calls create(context) before any other call
     * on it.
     */
    private KyoeiAudioPlayer                player                  = new KyoeiAudioPlayer();
    private MovieEquirectangular.OnCompletionListener completionListener;
    private MovieTopBottomCorrectionReader  tiltReader;
    private Timer                           tiltCorrectionTimer;
    private TimerTask                       tiltCorrectionTask;
    private OnMovieErrorListener errorListener;

    /**
     * Holds -1 until setDataSource returns; isStateOK and isStateNG compare it with the player's
     * success code.
     */
    private int                             mp4ReadResult           = -1;
    /**
     * A value of -1 means no seek is pending. seekTo writes it on the caller's thread and the
     * timer thread reads and clears it, so it is volatile. For example, seekTo(5000) stores 5000,
     * and the next tick moves the reader to 5000 and resets the field to -1.
     */
    private volatile int                    pendingSeekPosition     = -1;

    /**
     * The camera angle and tilt are kept apart so each setter can resend all four values in one
     * setDirection call.
     */
    private float                           currentAzimuth          = 0.0f;
    private float                           currentElevation        = 0.0f;

    private float                           currentRoll             = 0.0f;
    private float                           currentPitch            = 0.0f;

    public AudioPlayer(Context context, Uri movieUri) throws IOException, Mpeg4ReadException {
        player.create(context);

        player.setHRTF(true);
        player.setCear(false);
        player.setAmbiOutputCh(2);

        player.setCallbacks(new KyoeiAudioPlayer.PlayerCallbacks(){
            @Override
            public void onAudioPlayerStarted() {
            }

            @Override
            public void onAudioPlayerStopped() {
            }

            // The completion listener is told before the reader is reopened, so a reopen failure
            // cannot stop that notice.
            @Override
            public void onCompletion() {
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
                try {
                    tiltReader.reOpen();
                } catch(IOException | Mpeg4ReadException e){
                    // errorListener is null until set and after release, so the error is only
                    // reported when a listener is set.
                    if (errorListener != null) {
                        errorListener.onException(e);
                    }
                }
            }
        });

        String movieFilePath = FileUtil.getMovieFilePath(context, movieUri);
        // Any result other than the success code makes the constructor throw, with the code in the
        // message.
        mp4ReadResult = player.setDataSource(movieFilePath);
        if(isStateNG()){
            throw new IOException("can't use AudioPlayer360:" + mp4ReadResult);
        }
        File movieFile = new File(movieFilePath);
        Mpeg4BoxReader mpeg4BoxReader = new Mpeg4BoxReader(movieFile);
        List<Mp4Box> boxList = mpeg4BoxReader.searchBox(BoxType.RDTD);
        // Only the first RDTD box is used; a file without one throws IOException here.
        if (boxList == null || boxList.isEmpty()) {
            throw new IOException("can't use AudioPlayer360: no RDTD box");
        }
        Mp4Box rdtdBox = boxList.get(0);
        // After the constructor returns, tiltReader is never null, and the other methods use it
        // without checks.
        tiltReader = new MovieTopBottomCorrectionReader(movieFile, rdtdBox);
    }

    public void prepare() throws IOException {
        if(isStateOK()){

        }
    }

    public void start() throws IOException, Mpeg4ReadException {
        player.start();

        // Aligns the reader with the player's position so the first correction matches where
        // playback resumes.
        tiltReader.setReadPosition(player.getCurrentPosition());

        // Used as the Timer period in milliseconds; Timer.schedule rejects a period of zero or
        // less.
        int tiltCorrectionInterval = tiltReader.getCorrectionIntervalTime();

        // The timer is made on the first start, or again after its task ended; later starts reuse
        // the running task, so the interval read above only takes effect when the timer is made.
        if(tiltCorrectionTimer == null) {
            tiltCorrectionTimer = new Timer();
            tiltCorrectionTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Read once, so the check and setReadPosition see the same value.
                        int seekPosition = pendingSeekPosition;
                        if (seekPosition >= 0) {
                            pendingSeekPosition = -1;
                            tiltReader.setReadPosition(seekPosition);
                        }
                        // Corrections are read only while playing, so a paused player leaves the
                        // reader's position unchanged.
                        if (isPlaying()) {
                            TopBottomCorrection correction = tiltReader.getTopBottomCorrection();
                            setTiltCorrection(correction.getRoll(), correction.getPitch());
                        }
                    } catch(IOException | Mpeg4ReadException e){
                        // A read failure stops the periodic task and its timer; the next start
                        // makes a new timer.
                        cancel();
                        tiltCorrectionTimer.cancel();
                        tiltCorrectionTimer = null;
                    }
                }
            };
            // A delay of 0 applies the first correction at once, then again at each interval.
            tiltCorrectionTimer.schedule(tiltCorrectionTask, 0, tiltCorrectionInterval);
        }
    }

    public void stop() {
        player.stop();
    }

    public void pause() {
        player.pause();
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
        // The player seeks now, and the tilt reader follows on the next timer tick.
        pendingSeekPosition = msec;
    }

    public void setDirection(float az, float el, float ro, float pi, float intensity){
        player.setDirection(az, el, ro,pi,intensity);
    }

    public void release() {
        if (tiltCorrectionTimer != null) {
            tiltCorrectionTimer.cancel();
            tiltCorrectionTimer.purge();
        }
        // Listeners are cleared before teardown, so a callback arriving during reset or release
        // finds them null and skips them.
        completionListener = null;
        errorListener = null;
        player.reset();
        player.release();
        try {
            tiltReader.close();
        } catch (IOException e) {
            // The reader is not used again, so a failed close is ignored.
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
        completionListener = listener;
    }

    public void setOnMovieErrorListener(OnMovieErrorListener listener) {
        errorListener = listener;
    }

    private boolean isStateOK(){
        return mp4ReadResult == player.MP4_READ_SUCCESS;
    }

    private boolean isStateNG(){
        return mp4ReadResult != player.MP4_READ_SUCCESS;
    }

    public void setCameraAngle(float azimuth, float elevation){
        currentAzimuth = azimuth;
        currentElevation = elevation;
        // The fifth argument, intensity, is always 0.0f here.
        setDirection(currentAzimuth,currentElevation,currentRoll,currentPitch,0.0f);
    }

    public void setTiltCorrection(float roll, float pitch){
        // The signs are flipped before sending, so a correction roll of 10 is sent as -10.
        currentRoll = -roll;
        currentPitch = -pitch;

        setDirection(currentAzimuth,currentElevation,currentRoll,currentPitch,0.0f);
    }
}
