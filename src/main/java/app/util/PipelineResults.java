package app.util;

/**
 * The results a VisionKit pipeline run reports, in their serialized form. The default instance is
 * the empty result: no detections, serialized as zero bytes.
 */
public final class PipelineResults {
    private static final PipelineResults DEFAULT = new PipelineResults(new byte[0]);

    private final byte[] serialized;

    public PipelineResults(byte[] serialized) {
        this.serialized = serialized;
    }

    /** The empty result. */
    public static PipelineResults getDefault() {
        return DEFAULT;
    }

    /** The serialized bytes; a copy, so callers can't change the shared default. */
    public byte[] zbl() {
        return serialized.clone();
    }
}
