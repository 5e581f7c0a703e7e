package huffman;

import shared.PasswordSubmitListener;

/**
 * One of the decoder's Huffman tables (literals, commands, distances, code lengths or one of the
 * single-table sets); BrotliDecoderBase.buildHuffmanTable fills it and readSymbol decodes with it.
 */
public final class HuffmanTree extends PasswordSubmitListener {
    public HuffmanTree(final int capacity) {
        super(capacity);
    }
}
