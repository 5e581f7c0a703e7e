package streams;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Feeds everything written to it into {@link #signature}, so signed content can be streamed into a
 * verifier (or signer) the same way it is streamed into a file. {@link #mode} records what the
 * signature was initialised for; the stream itself only updates it.
 */
public final class VerifierStream extends OutputStream {
    public final int mode;
    public Signature signature;

    public VerifierStream(int mode) {
        this.mode = mode;
    }

    @Override
    public void write(int b) throws IOException {
        try {
            signature.update((byte) b);
        } catch (SignatureException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        try {
            signature.update(bytes, off, len);
        } catch (SignatureException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
