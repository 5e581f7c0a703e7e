package decoding;

/**
 * One registered {@link Decoder}; ValueMapper kind 2 turns entries into map entries keyed by
 * their decoder, so a list of them can be looked up by decoder.
 */
public final class DecoderEntry {
    /** The decoder this entry registers. */
    public final Decoder decoder;

    public DecoderEntry(Decoder decoder) {
        this.decoder = decoder;
    }
}
