// Stand-in for the ICY extension (saschpe exoplayer2-ext-icy): reads a stream's ICY metadata itself, beside the MediaPlayer that plays it.
package saschpe.exoplayer2.ext.icy;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A second GET of the stream with "Icy-MetaData: 1" reads the metadata blocks that follow every
 * icy-metaint bytes (the response header); the listeners hear, on the main thread, once that the
 * stream has ICY metadata and then each new StreamTitle, until the reading is canceled.
 */
public final class IcyHttpDataSourceFactory {
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

    public interface IcyHeadersListener {
        void onIcyHeaders(IcyHeaders icyHeaders);
    }

    public interface IcyMetadataListener {
        void onIcyMetadata(IcyMetadata icyMetadata);
    }

    private final OkHttpClient client;
    private final String userAgent;
    private final IcyHeadersListener headersListener;
    private final IcyMetadataListener metadataListener;

    private IcyHttpDataSourceFactory(Builder builder) {
        client = builder.client;
        userAgent = builder.userAgent;
        headersListener = builder.headersListener;
        metadataListener = builder.metadataListener;
    }

    /** Sets the player's data source and starts reading the metadata; cancel the call to stop. */
    public Call open(Context context, MediaPlayer player, Uri uri) throws IOException {
        player.setDataSource(context, uri, Collections.singletonMap("User-Agent", userAgent));
        Call call = client.newCall(new Request.Builder().url(uri.toString())
                .header("User-Agent", userAgent).header("Icy-MetaData", "1").build());
        new Thread(() -> read(call), "icy-metadata").start();
        return call;
    }

    private void read(Call call) {
        Handler main = new Handler(Looper.getMainLooper());
        try (Response response = call.execute()) {
            String metaint = response.header("icy-metaint");
            if (metaint == null) return;
            main.post(() -> {
                if (!call.isCanceled()) headersListener.onIcyHeaders(new IcyHeaders());
            });
            DataInputStream in = new DataInputStream(response.body().byteStream());
            byte[] audio = new byte[Integer.parseInt(metaint.trim())];
            String title = null;
            while (true) {
                in.readFully(audio);
                byte[] block = new byte[in.readUnsignedByte() * 16];
                in.readFully(block);
                Matcher matcher = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
                if (matcher.find() && !matcher.group(1).equals(title)) {
                    IcyMetadata metadata = new IcyMetadata(title = matcher.group(1));
                    main.post(() -> {
                        if (!call.isCanceled()) metadataListener.onIcyMetadata(metadata);
                    });
                }
            }
        } catch (IOException | RuntimeException e) {
            // Canceled, or the stream ended or broke off: the MediaPlayer reports the playing.
        }
    }

    public static final class Builder {
        private final OkHttpClient client;
        private String userAgent;
        private IcyHeadersListener headersListener;
        private IcyMetadataListener metadataListener;

        public Builder(OkHttpClient client) {
            this.client = client;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setIcyHeadersListener(IcyHeadersListener listener) {
            headersListener = listener;
            return this;
        }

        public Builder setIcyMetadataChangeListener(IcyMetadataListener listener) {
            metadataListener = listener;
            return this;
        }

        public IcyHttpDataSourceFactory build() {
            return new IcyHttpDataSourceFactory(this);
        }
    }
}
