package androidx.core.view;

import android.content.ClipData;
import android.view.ContentInfo;

/**
 * The read side of a {@link ContentInfoCompat} (what the library keeps as its private Compat),
 * as shared.TaggedHolder kind 3 serves it over a platform ContentInfo.
 */
public interface e_2 {
    /** The flags of the content, e.g. ContentInfoCompat.FLAG_CONVERT_TO_PLAIN_TEXT. */
    int b();

    /** The platform object this wraps. */
    ContentInfo e();

    /** Where the content came from: clipboard, drag and drop, input method ... */
    int f();

    /** The content itself. */
    ClipData i();
}
