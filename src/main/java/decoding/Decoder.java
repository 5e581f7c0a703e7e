package decoding;

/** A media decoder whose opening and closing a {@link DecoderCallback} is told of. */
public interface Decoder {
}
