package androidx.core.view;

import android.net.Uri;
import android.os.Bundle;

/**
 * The builder side of a {@link ContentInfoCompat} (what the library keeps as its private
 * BuilderCompat), as app.pdf.storage.TaggedHolder kind 2 serves it over a platform
 * ContentInfo.Builder: link URI, flags and extras are set, then build() wraps the result.
 */
public interface c_2 {
    /** Builds the payload from what was set so far. */
    ContentInfoCompat build();

    /** Sets the URI of the link the content came from (a pasted or dropped link). */
    void j(Uri uri);

    /** Sets the flags, e.g. ContentInfoCompat.FLAG_CONVERT_TO_PLAIN_TEXT. */
    void r(int flags);

    /** Sets extra data that travels with the content. */
    void setExtras(Bundle extras);
}
