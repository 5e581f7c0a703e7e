package app.font;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import app.jaldetro.engine.ByteSource;
import app.jaldetro.engine.EzPdfEditorEngine;

import fontassist.InstalledFontFace;

/**
 * Registers font files with an {@link EzPdfEditorEngine}, each key at most once
 * per engine.
 */
public abstract class FontLoader {

    /** Engine → keys already registered; weak so a disposed engine doesn't pin the set. */
    public static final WeakHashMap<EzPdfEditorEngine, Set<String>> loadedFonts =
            new WeakHashMap<EzPdfEditorEngine, Set<String>>();

    public static final String[] fontPaths = new String[] {
            "fonts/NotoSans-Regular.ttf",
            "fonts/NotoSerif-Regular.ttf",
            "fonts/tinos-r.ttf",
            "fonts/arimo-r.ttf",
            "fonts/cousine-r.ttf",
            "fonts/arimo-b.ttf",
            "fonts/tinos-b.ttf",
            "fonts/DejaVuSans.ttf",
            "fonts/DroidSansFallbackFull.ttf",
            "fonts/NotoSansKR-Regular.otf",
            "fonts/NotoNaskhArabic-Regular.otf",
            "fonts/NotoSerifHebrew-Regular.otf",
            "fonts/NotoSerifThai-Regular.otf",
            "fonts/NotoSerifDevanagari-Regular.otf",
    };

    /** Registers {@code key} once per engine. */
    public static boolean addOnce(EzPdfEditorEngine driver, String key, ByteSource data) {
        // The map and the per-engine key sets are only touched under this lock, so
        // check-then-register-then-add acts as one step.
        synchronized (loadedFonts) {
            Set<String> keys = (Set<String>) loadedFonts.computeIfAbsent(driver,
                    new com.pelnobex.pdf.info.model.EmptySetFunction(4));
            // A key already registered on this engine counts as success and is not registered
            // again.
            if (keys.contains(key)) return true;
            // A failed registration records nothing, so a later call retries the same key.
            if (!driver.registerFont(data, -1)) return false;
            keys.add(key);
            return true;
        }
    }

    /** Registers each listed font file; returns how many are registered. */
    public static int loadFiles(EzPdfEditorEngine driver, List<InstalledFontFace> entries) {
        int count = 0;
        for (InstalledFontFace e : entries) {
            // Null entries and empty paths are skipped and not counted.
            if (e == null || e.path.isEmpty()) continue;
            final File f = new File(e.path);
            // Keying on the absolute path makes two relative spellings of one file register once;
            // already registered files still add to the count.
            if (addOnce(driver, "file:" + f.getAbsolutePath() + ":-1", new CachedFontFile(f))) count++;
        }
        return count;
    }
}
