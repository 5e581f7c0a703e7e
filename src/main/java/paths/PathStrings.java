package paths;

/** Builds file paths from parts. */
public final class PathStrings {
    private PathStrings() {
    }

    /**
     * The builder's text followed by the separator and the last part, e.g. ("/data/cache", "/",
     * "video_default") gives "/data/cache/video_default".
     */
    public static String join(StringBuilder head, String separator, String last) {
        return head.append(separator).append(last).toString();
    }
}
