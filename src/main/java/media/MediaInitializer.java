package media;

import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Points a media extractor or metadata retriever at a source of type {@code T} (a file, a
 * descriptor, a buffer), so a video frame decoder can read any of them the same way.
 */
public interface MediaInitializer<T> {
    /** Sets {@code source} as the extractor's data source. */
    void initExtractor(MediaExtractor extractor, T source) throws IOException;

    /** Sets {@code source} as the retriever's data source. */
    void initRetriever(MediaMetadataRetriever retriever, T source);
}
