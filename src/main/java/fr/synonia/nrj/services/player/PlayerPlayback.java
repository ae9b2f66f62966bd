/*
 * Plays one media item at a time behind the Playback interface. It uses an ExoMediaPlayer for web
 * radio and a SystemMediaPlayer for other items, and it ties playback to audio focus, a
 * headphone-unplug receiver and a Wi-Fi lock. prepare() reads the source and type from the
 * metadata, requests focus and then takes one of two paths. If the same item is paused, it is
 * resumed through updateVolumeForFocus. Otherwise a player is recreated and prepared, and
 * onPrepared then calls updateVolumeForFocus, which starts playback while resumePending is set. On
 * its SystemMediaPlayer branch, prepare() points the player at a loopback port fed by
 * StreamProxyThread, which relays a remote ICY stream and queues a MetadatasWorker on each new
 * stream title. playbackState is shared with that thread and reported through the Callback.
 */
package fr.synonia.nrj.services.player;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.events.PlayerFallBackEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

@SuppressLint("InlinedApi")
class PlayerPlayback implements Playback, AudioManager.OnAudioFocusChangeListener,
    AbstractMediaPlayer.OnPreparedListener, AbstractMediaPlayer.OnCompletionListener,
    AbstractMediaPlayer.OnErrorListener, AbstractMediaPlayer.OnSeekCompleteListener
{

    /*
     * Metadata keys and media types
     */
    private static final String METADATA_KEY_SOURCE = "__SOURCE__";
    /**
     * Key read into mediaType by prepare. mediaType is later compared with equals() on many paths,
     * so the metadata must carry a value under this key.
     */
    private static final String METADATA_KEY_TRACK_TYPE = "CUSTOM_MEDIA_TYPE_WEBRADIO";
    private static final String CUSTOM_MEDIA_TYPE_WEBRADIO = "CUSTOM_MEDIA_TYPE_WEBRADIO";
    /**
     * Jingle items are read from a raw resource, so their source string must parse as an int
     * resource id.
     */
    private static final String CUSTOM_MEDIA_TYPE_JINGLE = "CUSTOM_MEDIA_TYPE_JINGLE";

    private NRJPlayerService service;

    /*
     * MediaPlayer objects
     */
    private AbstractMediaPlayer player;
    private final AudioManager audioManager;
    /**
     * May be null. Every notification below checks it first.
     */
    private Callback callback;

    /*
     * Control objects
     */
    private final WifiManager.WifiLock wifiLock;
    /**
     * Set by prepare and by a focus loss while playing. updateVolumeForFocus consumes it once
     * focus is not FOCUS_NONE: it starts or resumes playback and then clears the flag. While set,
     * isPlaying() reports true.
     */
    private boolean resumePending;
    /**
     * Kept across calls. When the metadata has no non-empty source, the previous URL is reused.
     */
    private String sourceUrl;
    private String mediaType;


    /*
     * Data objects
     */
    private volatile int savedPosition;
    private volatile String currentMediaId;
    private int duration = 0;

    /*
     * Focus objects
     */
    // Audio focus states kept in audioFocusState
    private static final int FOCUS_NONE = 0;
    private static final int FOCUS_CAN_DUCK = 1;
    private static final int FOCUS_GAINED = 2;

    /**
     * Holds FOCUS_GAINED only after the system granted the request. abandonAudioFocus acts only
     * from that state.
     */
    private int audioFocusState = FOCUS_NONE;
    private volatile boolean noisyReceiverRegistered;
    private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Pauses by sending action_pause to the service rather than pausing here. A
                // failure to start the service is ignored.
                if (isPlaying()) {
                    // Pause the playback
                    Intent playIntent = new Intent(context, NRJPlayerService.class);
                    playIntent.setAction("action_pause");
                    try {
                        service.startService(playIntent);
                    } catch (Exception e) { }
                }
            }
        }
    };

    /*
     * Player state
     */
    private int playbackState;
    /**
     * Bound to the looper of the thread that builds this object. progressUpdater runs there.
     */
    private Handler handler = new Handler();

    /**
     * Updates the progress of the player every second when music is playing
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            if (mediaType.equals(CUSTOM_MEDIA_TYPE_WEBRADIO))
                return;

            if (callback != null)
                callback.onProgress(getCurrentStreamPosition());

            if (isPlaying())
                handler.postDelayed(this, 1000);
        }
    };

    /*
     * Thread
     */
    private Thread streamThread;
    private ServerSocket proxySocket;


    public PlayerPlayback(NRJPlayerService service) {
        this.service = service;
        audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        WifiManager wifiManager = (WifiManager) this.service.getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE);
        // Acquired in prepare and released by releasePlayer or stop.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock");
    }

    /**
     * With no focus while playing, web radio is stopped with a status report and other items are
     * paused. Otherwise the volume is set to 0.2 when ducking or 1.0 when focus is full, and a
     * pending resume is carried out.
     */
    private void updateVolumeForFocus(final int focus) {
        if (focus == FOCUS_NONE) {
            if (playbackState == PlaybackStateCompat.STATE_PLAYING)
                if (mediaType.equals(CUSTOM_MEDIA_TYPE_WEBRADIO))
                    stop(true);
                else
                    pause();
        }

        else {
            if (focus == FOCUS_CAN_DUCK) {
                if (player != null)
                    player.setVolume(0.2f, 0.2f);
            }
            else {
                if (player != null)
                    player.setVolume(1.0f, 1.0f);
            }

            if (resumePending) {
                if (player != null && playbackState != PlaybackStateCompat.STATE_PLAYING) {

                    // The position is unchanged, so playback starts in place. Example: a fresh
                    // prepare has savedPosition 0 and the new player reports 0, so it starts at
                    // once and reads the duration.
                    if (savedPosition == player.getCurrentPosition()) {
                        player.start();
                        duration = player.getDuration();
                        startProgressUpdates();
                        playbackState = PlaybackStateCompat.STATE_PLAYING;
                    }

                    else if (mediaType.equals(CUSTOM_MEDIA_TYPE_WEBRADIO)) {
                        try {
                            player.setDataSource(sourceUrl);
                            player.prepare();
                            player.start();
                            playbackState = PlaybackStateCompat.STATE_PLAYING;
                        }
                        catch (IOException e) {
                            playbackState = PlaybackStateCompat.STATE_ERROR;
                            if (callback != null)
                                callback.onError(e.toString());
                        }
                    }

                    else {
                        // onSeekComplete starts playback once the player reaches this position.
                        // Example: paused at 42000 ms, the recreated player reports 0, so it seeks
                        // to 42000.
                        player.seekTo(savedPosition);
                        playbackState = PlaybackStateCompat.STATE_BUFFERING;
                    }
                }
                // Cleared even when already playing, so a later focus gain does not restart
                // anything.
                resumePending = false;
            }
        }

        // Reported on every path, including after pause() or stop() already reported their own
        // state.
        if (callback != null) {
            callback.onPlaybackStatusChanged(playbackState);
        }
    }

    /**
     * Web radio keeps an existing ExoMediaPlayer, only reset. The early return skips re-adding
     * listeners, which were set when that instance was created. Other items release the previous
     * player and get a new SystemMediaPlayer on each call.
     */
    private void recreatePlayer() {

        if (player != null) {
            player.reset();
        }

        if (mediaType.equals(CUSTOM_MEDIA_TYPE_WEBRADIO)) {
            if (player instanceof ExoMediaPlayer)
                return;
            player = null;
            player = new ExoMediaPlayer(service, sourceUrl);
        }

        else {
            if (player != null)
                player.release();
            player = null;
            player = new SystemMediaPlayer(service);
        }

        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);
    }

    /**
     * Follows only 301 and 302 responses, recursing on the Location header with automatic
     * redirects turned off; any other status returns the URL unchanged. Example: A answers 301 to
     * B and B answers 200, so B is returned. getInputStream throws IOException for error statuses,
     * and that exception propagates.
     */
    public static String resolveRedirects(String url) throws IOException
    {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();

        con.setInstanceFollowRedirects(false);
        con.connect();
        con.getInputStream();

        if (con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
            || con.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)
        {
            return resolveRedirects(con.getHeaderField("Location"));
        }
        else
            return url;
    }

    private void abandonAudioFocus() {
        // If abandoning is not granted, the state stays FOCUS_GAINED.
        if (audioFocusState == FOCUS_GAINED && audioManager.abandonAudioFocus(this)
            == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            audioFocusState = FOCUS_NONE;
        }
    }

    private void registerNoisyReceiver() {
        // The flag keeps the receiver from being registered twice.
        if (!noisyReceiverRegistered) {
            service.registerReceiver(noisyReceiver, noisyFilter);
            noisyReceiverRegistered = true;
        }
    }

    /**
     * With false, only the Wi-Fi lock is dropped and the player is kept for a resume. With true,
     * the player is reset and released, but the field still refers to that instance.
     */
    private void releasePlayer(boolean releasePlayer) {

        if (releasePlayer && player != null) {
            player.reset();
            player.release();
        }

        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private void startProgressUpdates() {
        if (mediaType.equals(CUSTOM_MEDIA_TYPE_WEBRADIO))
            return;

        if (callback != null)
            callback.onProgress(getCurrentStreamPosition());

        // Removing first keeps at most one updater pending, so repeated starts do not multiply the
        // ticks.
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, 1000);
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    private void requestAudioFocus() {

        // If the request is refused, the state stays as it was. Playback still proceeds, and
        // updateVolumeForFocus then receives that unchanged state.
        if (audioFocusState == FOCUS_GAINED)
            return;

        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            audioFocusState = FOCUS_GAINED;
    }

    private void unregisterNoisyReceiver() {
        if (noisyReceiverRegistered) {
            try {
                service.unregisterReceiver(noisyReceiver);
            } catch (IllegalArgumentException e) { }
            noisyReceiverRegistered = false;
        }
    }


    /*
    -----------------------------
    Callback interface methods
    -----------------------------
    */


    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void prepare(MediaMetadataCompat metadata) {

        if (metadata == null)
            return;

        String mSourceUrl = metadata.getString(METADATA_KEY_SOURCE);
        if (mSourceUrl != null && mSourceUrl.length() > 0)
            sourceUrl = mSourceUrl.trim();

        mediaType = metadata.getString(METADATA_KEY_TRACK_TYPE);

        resumePending = true;
        requestAudioFocus();
        registerNoisyReceiver();

        String mediaId = metadata.getDescription().getMediaId();
        // TextUtils.equals treats two nulls as equal. A new id resets the position and duration to
        // 0.
        boolean mediaHasChanged = !TextUtils.equals(mediaId, currentMediaId);
        if (mediaHasChanged) {
            savedPosition = 0;
            duration = 0;
            currentMediaId = mediaId;
        }

        // Same item, paused, with a live player: rerunning focus handling resumes it, because
        // resumePending was just set.
        if (playbackState == PlaybackStateCompat.STATE_PAUSED && !mediaHasChanged && player != null)
            updateVolumeForFocus(audioFocusState);
        else {
            playbackState = PlaybackStateCompat.STATE_STOPPED;
            releasePlayer(false);

            recreatePlayer();
            playbackState = PlaybackStateCompat.STATE_BUFFERING;

            try {
                if (mediaType.equals(CUSTOM_MEDIA_TYPE_WEBRADIO)) {

                    // The previous proxy thread is told to stop before a new one may start.
                    if (streamThread != null) {
                        streamThread.interrupt();
                        streamThread = null;
                    }

                    if (player != null) {

                        if (player instanceof SystemMediaPlayer) {
                            // The system player reads the stream through the local proxy
                            int svcPort = BaseApplication.Companion.getContext().getResources().getInteger(R.integer.player_socket_port);
                            player.setDataSource("http://127.0.0.1:" + svcPort);
                            player.prepare();
                            (streamThread = new Thread(new StreamProxyThread())).start();
                        } else if (player instanceof ExoMediaPlayer) {
                            player.reset();
                            player.setDataSource(sourceUrl);
                            player.prepare();
                        }
                    }
                }

                else if (mediaType.equals(CUSTOM_MEDIA_TYPE_JINGLE)) {
                    // sourceUrl is parsed as a raw resource id. The descriptor is closed once
                    // prepare() returns.
                    AssetFileDescriptor assetFileDescriptor = service.getResources().openRawResourceFd(Integer.valueOf(sourceUrl));
                    player.reset();
                    player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getDeclaredLength());
                    player.prepare();
                    assetFileDescriptor.close();
                }

                else {
                    player.reset();
                    player.setDataSource(sourceUrl);
                    player.prepare();
                }

            } catch (Exception e) {
                // Any failure sets ERROR and cancels the pending resume. The Wi-Fi lock below is
                // still acquired.
                playbackState = PlaybackStateCompat.STATE_ERROR;
                resumePending = false;
                if (callback != null)
                    callback.onError(e.toString());
            }

            wifiLock.acquire();

            if (callback != null) {
                callback.onPlaybackStatusChanged(playbackState);
            }
        }
    }


    /*
    -----------------------
    Player Implementation
    -----------------------
    */


    @Override
    public int getCurrentStreamPosition() {
        // Without a player, the last saved or requested position is returned.
        return player != null ? player.getCurrentPosition() : savedPosition;
    }

    @Override
    public int getDuration() {
        // Set only when playback starts in place in updateVolumeForFocus. It stays 0 until then
        // and after a media change.
        return duration;
    }

    @Override
    public int getState() {
        return playbackState;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isPlaying() {
        // A pending resume counts as playing, so the noisy receiver and progressUpdater act during
        // startup.
        return resumePending || (player != null && player.isPlaying());
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        // Unlisted change codes keep the current state but still rerun updateVolumeForFocus.
        int newState = audioFocusState;
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                newState = FOCUS_GAINED;
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // LOSS and LOSS_TRANSIENT map to FOCUS_NONE. CAN_DUCK lowers the volume without
                // stopping.
                newState = (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
                        ? FOCUS_CAN_DUCK
                        : FOCUS_NONE;

                // Resume playback once the focus comes back
                if (playbackState == PlaybackStateCompat.STATE_PLAYING
                        && newState == FOCUS_NONE)
                    resumePending = true;

                break;
        }

        audioFocusState = newState;
        updateVolumeForFocus(newState);
    }

    @Override
    public void onCompletion(AbstractMediaPlayer mediaPlayer) {
        if (callback != null)
            callback.onCompletion();
    }

    @Override
    public boolean onError(AbstractMediaPlayer mediaPlayer, int what, int extra) {

        // Ask for the fallback player
        if (what == -110 && extra == 1) {
            BaseApplication.Companion.getEventBus().post(new PlayerFallBackEvent());
            return true;
        }

        String message = "MediaPlayer error " + what + " (" + extra + ")";
        if (callback != null) {
            callback.onError(message);
        }
        // Returning true marks the error handled, which for android.media.MediaPlayer keeps
        // onCompletion from being called.
        return true;
    }

    @Override
    public void onPrepared(AbstractMediaPlayer mediaPlayer) {
        // Readiness is where a pending resume actually starts playback.
        updateVolumeForFocus(audioFocusState);
    }

    @Override
    public void onSeekComplete(AbstractMediaPlayer mediaPlayer) {

        savedPosition = mediaPlayer.getCurrentPosition();

        // Seek complete
        if (playbackState == PlaybackStateCompat.STATE_BUFFERING) {
            // Only a seek made while buffering restarts playback. A seek made while paused leaves
            // the state as it is.
            player.start();
            playbackState = PlaybackStateCompat.STATE_PLAYING;
        }

        if (callback != null)
            callback.onPlaybackStatusChanged(playbackState);
    }

    @Override
    public void pause() {

        // The player is touched only if it was playing, but the state is still forced to PAUSED
        // and reported.
        if (playbackState == PlaybackStateCompat.STATE_PLAYING) {

            if (player != null && player.isPlaying()) {
                player.pause();
                savedPosition = player.getCurrentPosition();
                stopProgressUpdates();
            }

            releasePlayer(false);
            abandonAudioFocus();
        }

        playbackState = PlaybackStateCompat.STATE_PAUSED;

        if (callback != null)
            callback.onPlaybackStatusChanged(PlaybackStateCompat.STATE_PAUSED);

        unregisterNoisyReceiver();
    }

    @Override
    public void seekTo(int i) {
        if (player == null) {
            // Remembered without a player. A later resume can seek to it.
            savedPosition = i;
        }
        else {
            if (player.isPlaying())
                playbackState = PlaybackStateCompat.STATE_BUFFERING;

            player.seekTo(i);

            if (callback != null)
                callback.onPlaybackStatusChanged(playbackState);
        }
    }

    @Override
    public void setState(int i) {
        // Overrides the state without notifying the callback.
        playbackState = i;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop(boolean notifyState) {

        if (streamThread != null && streamThread.isAlive())
            streamThread.interrupt();

        streamThread = null;

        // Interrupting does not unblock a socket read. The proxy loop ends when it next sees
        // STOPPED.
        playbackState = PlaybackStateCompat.STATE_STOPPED;

        stopProgressUpdates();

        // With notifyState false, the caller can stop without a status report.
        if (notifyState && callback != null)
            callback.onPlaybackStatusChanged(playbackState);

        savedPosition = 0;

        abandonAudioFocus();
        unregisterNoisyReceiver();
        releasePlayer(true);

        if (wifiLock.isHeld())
            wifiLock.release();
    }

    private class StreamProxyThread extends Thread
    {
        /**
         * Reads one byte at a time, so count matches the audio byte count exactly against
         * icy-metaint.
         */
        byte[] buffer = new byte[1];

        /**
         * Reads the response header byte by byte until CRLFCRLF, up to 32768 bytes. From API 21
         * the header is forwarded to the player; below that, the player receives only the body.
         * Returns icy-metaint, for example 16000 for "icy-metaint: 16000", or 32768 when the
         * header is absent.
         */
        private int readIcyHeader (BufferedInputStream bufferedInputStream, BufferedOutputStream bufferedOutputStream) throws IOException
        {
            int headerCount = 0;
            byte headBuffer[] = new byte[1024 * 32];

            while (!(new String(headBuffer, 0, headerCount).contains("\r\n\r\n")))
            {
                if (headerCount >= headBuffer.length)
                    throw new IOException("ICY header too large");

                if (bufferedInputStream.read(headBuffer, headerCount, 1) == -1)
                    throw new IOException("Unexpected end of stream while reading ICY header");

                headerCount++;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                bufferedOutputStream.write(headBuffer, 0, headerCount);
                bufferedOutputStream.flush();
            }

            String[] headerLines = new String(headBuffer).split("\r\n");
            for(String headerLine : headerLines)
            {
                if (headerLine.contains("icy-metaint"))
                    return Integer.parseInt(headerLine.split(":")[1].trim());
            }

            return 0x8000;
        }

        private String readStreamTitle (BufferedInputStream bufferedInputStream) throws IOException
        {
            // The length byte counts 16-byte blocks. Example: 2 gives 32 metadata bytes, and 0
            // gives no title.
            int streamTitleSize = bufferedInputStream.read() * 0x10;
            if (streamTitleSize == 0)
                return null;

            byte metaBuffer[] = new byte[streamTitleSize];
            for (int i = 0; i != streamTitleSize; i++)
                metaBuffer[i] = (byte) bufferedInputStream.read();

            String icyInfo = new String(metaBuffer);
            icyInfo = icyInfo.trim();

            String[] infos = icyInfo.split(";");
            if (infos == null)
                return null;

            // Takes the first ';' field from its first quote and removes every quote. Example:
            // StreamTitle='A - B' becomes A - B.
            String title = infos[0].substring(infos[0].indexOf("\'"));
            title = title.replace("\'","");

            return title;
        }

        @Override
        public void run()
        {
            try {

                int svcPort = BaseApplication.Companion.getContext().getResources().getInteger(R.integer.player_socket_port);

                // The outer field is reused, so every proxy thread listens on the same loopback
                // socket.
                if (proxySocket == null)
                    proxySocket = new ServerSocket(svcPort, 0, InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));

                URL url = new URL(resolveRedirects(sourceUrl));
                // Icy-MetaData: 1 asks the server to interleave metadata blocks, which
                // readStreamTitle strips out before they reach the player.
                Socket socket = new Socket(url.getHost(), 80);
                socket.getOutputStream().write(("GET /" + url.getPath() + " HTTP/1.0\r\n" +
                        "user-agent: REDSHIFT-ANDROID/1.0\r\n" +
                        "Icy-MetaData: 1 \r\n" +
                        "Connection: keep-alive\r\n" +
                        "\r\n").getBytes());

                // Blocks until the player connects to the loopback port.
                Socket clientSocket = proxySocket.accept();
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(clientSocket.getOutputStream(), 1024);
                BufferedInputStream inputStream = new BufferedInputStream(socket.getInputStream());

                int metaDataOffset = this.readIcyHeader(inputStream, bufferedOutputStream);
                int count = 0;

                // Relays until the state becomes STOPPED or ERROR. Any exception ends the thread
                // silently.
                while (playbackState != PlaybackStateCompat.STATE_STOPPED && playbackState != PlaybackStateCompat.STATE_ERROR)
                {
                    while (true)
                    {
                        int read = inputStream.read(buffer);
                        if (read == -1 || playbackState == PlaybackStateCompat.STATE_STOPPED || playbackState == PlaybackStateCompat.STATE_ERROR)
                            break;

                        bufferedOutputStream.write(buffer, 0, read);
                        count++;

                        // Metadata bytes are consumed here and not forwarded, so the player
                        // receives only audio.
                        if (count == metaDataOffset)
                        {
                            String streamTitle = this.readStreamTitle(inputStream);
                            if (streamTitle != null)
                            {
                                // A new stream title: let the worker refresh the metadata
                                WorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(MetadatasWorker.class)
                                        .build();
                                // Only the fact of a change is signalled. The title text is not
                                // passed to the worker.
                                WorkManager.getInstance(BaseApplication.Companion.getContext()).enqueue(uploadWorkRequest);
                            }

                            count = 0;
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
    }
}
