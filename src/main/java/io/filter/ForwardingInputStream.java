/*
 * Makes the delegating stream instantiable. Its read and skip overrides forward to the wrapped
 * stream exactly as the inherited ones do, and they are final here.
 */
package io.filter;

import java.io.IOException;
import java.io.InputStream;

public final class ForwardingInputStream extends DelegatingInputStream {
    @Override
    public final int read() throws IOException {
        return this.stream.read();
    }

    @Override
    public final long skip(long n) throws IOException {
        return stream.skip(n);
    }

    @Override
    public final int read(byte[] b) throws IOException {
        return stream.read(b);
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        return stream.read(b, off, len);
    }

    public ForwardingInputStream(final InputStream delegate) {
        super(delegate);
    }
}
