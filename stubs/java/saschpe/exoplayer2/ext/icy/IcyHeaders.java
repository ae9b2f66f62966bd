// Stand-in for the ICY extension (saschpe exoplayer2-ext-icy): tells that a stream answered with ICY metadata.
package saschpe.exoplayer2.ext.icy;

public final class IcyHeaders {
}
