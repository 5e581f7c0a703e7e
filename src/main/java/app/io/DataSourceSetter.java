package app.io;

import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Points a media extractor or a metadata retriever at one media source (for example an
 * AssetFileDescriptor), so video frames and metadata can be read from it.
 */
public interface DataSourceSetter {
    void setDataSource(MediaExtractor extractor, Object source) throws IOException;

    void setDataSource(MediaMetadataRetriever retriever, Object source);
}
