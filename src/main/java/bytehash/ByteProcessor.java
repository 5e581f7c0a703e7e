package bytehash;

/**
 * One step of a running computation over a byte array (a checksum or hash): given the value so
 * far and the bytes from {@code offset}, gives the new value.
 */
public interface ByteProcessor {

    /** The value after taking in {@code data} from {@code offset}, starting from {@code value}. */
    int process(int offset, int value, byte[] data);
}
