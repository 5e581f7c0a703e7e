package decoding;

/** Told when a {@link Decoder} opens and closes. */
public interface DecoderCallback {
    /** Returns true when the callback takes the decoder over. */
    boolean onDecoderOpened(Decoder decoder);

    /** closedByError says whether the decoder stopped on an error. */
    void onDecoderClosed(Decoder decoder, boolean closedByError);
}
