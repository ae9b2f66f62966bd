/*
 * Plays, full screen, the video named by the "videoURL" config entry through an AdVideo that wraps
 * a VideoView. It forces autoPlay and reports preparation, completion and other media messages as
 * bench events. It finishes when playback completes. Any failure during setup, a missing URL
 * included, goes to onFatalError. On Android 4.4.x the process is ended on back press and on
 * completion.
 */
package com.valbedex.arnage;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valbedex.arnage.common.IAdVideo;
import com.valbedex.arnage.core.AbstractActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoActivity extends AbstractActivity
{
    public static final int STICKY_VIDEO_REQUEST_CODE = 2342;

    protected AdVideo mAdVideo;

    /**
     * Exits the process when running on Android 4.4.x
     */
    private void exitIfNeeded () {
        // Matches release strings that start with "4.4.": "4.4.2" matches, while "4.4" and "4.40"
        // do not.
        Pattern pattern = Pattern.compile("^4\\.4\\..*");
        Matcher matcher = pattern.matcher(Build.VERSION.RELEASE);
        if (matcher.matches()) {
            // System.exit ends the process, so the caller's next step, super.onBackPressed or
            // onFinish, never runs.
            System.exit(0);
        }
    }

    @Override
    public void onBackPressed() {
        exitIfNeeded();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            Bundle config = getConfig();

            String videoUrl = config.getString("videoURL");

            // Both null and empty are rejected, and the exception lands in the catch below.
            if (null == videoUrl || 0 == videoUrl.length()) {
                throw new Exception("'videoURL' property missing.");
            }

            VideoView videoView = new VideoView(this);
            MediaController mediaController = new MediaController(this);
            videoView.setMediaController(mediaController);
            Uri uri = Uri.parse(videoUrl);
            videoView.setVideoURI(uri);

            mAdVideo = new AdVideo(this, videoView);
            mAdVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // what=1 and extra=-1004 give "what:1,extra:-1004".
                    String error = String.format("what:%d,extra:%d", what, extra);
                    VideoActivity.this.onFatalError(error);
                    return false;
                }
            });
            mAdVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    VideoActivity.this.fireBenchEvent("AdVideo::onPrepared");
                }
            });
            mAdVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    VideoActivity.this.fireBenchEvent("AdVideo::onComplete");
                    exitIfNeeded();
                    // exitIfNeeded runs first, so on 4.4.x onFinish is never reached.
                    VideoActivity.this.onFinish();
                }
            });
            mAdVideo.setOnMessageListener(new IAdVideo.OnMessageListener()
            {
                @Override
                public void onMessage(String type, Object data) {
                    fireBenchEvent(type);
                }
            });

            mAdVideo.setBackgroundColor(Color.TRANSPARENT);
            mAdVideo.setMediaController(new MediaController(this));
            mAdVideo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0));
            // Written into the config before init, so any autoPlay value that was supplied is
            // overridden.
            config.putBoolean("autoPlay", true);
            mAdVideo.init(this,config);
            setContentView(mAdVideo);

        }
        catch (Throwable error)
        {
            error.printStackTrace();
            // Every Throwable, errors included, ends here; the message passed on may be null.
            onFatalError(error.getMessage());
        }
    }
}
