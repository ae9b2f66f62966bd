// Stand-in for the ICY extension (saschpe exoplayer2-ext-icy): the ICY metadata of a stream.
package saschpe.exoplayer2.ext.icy;

public final class IcyMetadata {
    private final String streamTitle;

    IcyMetadata(String streamTitle) {
        this.streamTitle = streamTitle;
    }

    public String getStreamTitle() {
        return streamTitle;
    }
}
