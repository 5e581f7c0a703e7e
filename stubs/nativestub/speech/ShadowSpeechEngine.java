// Stand-in for the text-to-speech engine behind android.speech.tts.TextToSpeech: the JVM host has no
// engine service, and Robolectric's own shadow never reports it ready nor has a language. This
// engine is ready at once, has an offline voice for every language asked, and "speaks" each
// utterance by reporting its start and end to the UtteranceProgressListener (no sound is made).
// Register it: shadows=nativestub.speech.ShadowSpeechEngine (robolectric.properties).
package nativestub.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/** A text-to-speech engine that is ready at once and speaks every language silently. */
@Implements(TextToSpeech.class)
public class ShadowSpeechEngine extends ShadowTextToSpeech {
    /**
     * Binds the engine; as a bound engine service does, it then tells the listener, on the main
     * thread and after the constructor has returned, that it is ready.
     */
    @Implementation
    @Override
    protected void __constructor__(Context context, TextToSpeech.OnInitListener listener, String engine,
            String packageName, boolean useFallback) {
        super.__constructor__(context, listener, engine, packageName, useFallback);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInit(TextToSpeech.SUCCESS));
        }
    }

    /** Every language is there with its country, so setLanguage takes it with a local voice. */
    @Implementation
    @Override
    protected int isLanguageAvailable(Locale locale) {
        return TextToSpeech.LANG_COUNTRY_AVAILABLE;
    }
}
