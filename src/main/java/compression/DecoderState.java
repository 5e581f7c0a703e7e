/*
 * Tracks counters for one decompression alongside a ParseState whose entries, pending and
 * completed lists and seven counts are all created empty, with no current item.
 */
package compression;

import parser.ParseState;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The state related to one decompression operation.
 */
public final class DecoderState {
    public final ParseState ring;

    public int pendingBytes;
    public int ringBufferSize;
    public int outputPosition;
    public int commandCount;
    public boolean finished;

    public DecoderState() {
        ParseState state = new ParseState();
        state.entries = new ArrayList<>();
        state.pending = new Vector<>();
        state.completed = new Vector<>();
        state.counts = new int[7];
        state.current = null;
        ring = state;
    }
}
