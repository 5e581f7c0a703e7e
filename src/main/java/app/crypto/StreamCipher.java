package app.crypto;

/**
 * The same array carries input and output, so callers needing the original bytes keep a copy.
 */
public interface StreamCipher {

    // Processes len bytes of data in place, starting at off, and returns len.
    int processBytes(int off, int len, byte[] data) throws tp.a_2;
}
