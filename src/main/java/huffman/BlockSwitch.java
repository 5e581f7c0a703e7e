package huffman;

/**
 * A block-switch entry of the decoder: BrotliDecoderBase only keeps an array of them for its
 * subclasses, so it has no state of its own yet.
 */
public final class BlockSwitch {
}
