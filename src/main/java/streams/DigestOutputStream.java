package streams;

import java.io.OutputStream;

import org.bouncycastle.crypto.Digest;

/**
 * Feeds everything written to it into {@link #digest}, so content can be hashed while it is
 * streamed (for example the signed attributes of a CMS signature). Reading the hash out is left
 * to the owner of the digest: {@code digest.doFinal(out, 0)}.
 */
public final class DigestOutputStream extends OutputStream {
    public final Digest digest;

    public DigestOutputStream(Digest digest) {
        this.digest = digest;
    }

    @Override
    public void write(int b) {
        digest.update((byte) b);
    }

    @Override
    public void write(byte[] bytes, int off, int len) {
        digest.update(bytes, off, len);
    }
}
