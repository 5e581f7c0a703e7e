package parser;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Book-keeping of a running parse: the entries read so far, those waiting to be handled and
 * those done, per-kind counters and the entry being read. The owner sets every field up front.
 */
public final class ParseState {
    /** Entries read so far, in input order. */
    public ArrayList<Object> entries;
    /** Entries read but not handled yet (shared with the thread that handles them). */
    public Vector<Object> pending;
    /** Entries handled. */
    public Vector<Object> completed;
    /** One counter per entry kind. */
    public int[] counts;
    /** The entry being read; null between entries. */
    public Object current;
}
