package fonts;

import android.graphics.Typeface;

/** Told when a requested typeface has loaded; null when it could not be. */
public interface TypefaceListener {
    void onTypefaceLoaded(Typeface typeface);
}
