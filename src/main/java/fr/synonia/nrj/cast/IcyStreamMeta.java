package fr.synonia.nrj.cast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the ICY (shoutcast) metadata of a live stream: the StreamTitle of what plays now.
 */
public class IcyStreamMeta {

    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

    private final URL streamUrl;
    private String title;

    public IcyStreamMeta(URL streamUrl) {
        this.streamUrl = streamUrl;
    }

    /** The stream's current title, read at the first call or the last refreshMeta. */
    public String getTitle() throws IOException {
        if (title == null) refreshMeta();
        return title;
    }

    /** Reads the first metadata block of the stream: it comes after icy-metaint bytes of audio. */
    public void refreshMeta() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) streamUrl.openConnection();
        connection.setRequestProperty("Icy-MetaData", "1");
        try (InputStream in = connection.getInputStream()) {
            String metaint = connection.getHeaderField("icy-metaint");
            if (metaint == null) throw new IOException("no ICY metadata in " + streamUrl);
            long skip = Long.parseLong(metaint.trim());
            while (skip > 0) {
                long skipped = in.skip(skip);
                if (skipped <= 0) throw new IOException("stream ended before its metadata");
                skip -= skipped;
            }
            int length = in.read() * 16;
            byte[] block = in.readNBytes(Math.max(length, 0));
            Matcher m = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
            title = m.find() ? m.group(1) : "";
        } finally {
            connection.disconnect();
        }
    }
}
