package strings;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import fontassist.FontAssistProvider;
import fontassist.InstalledFontFace;
import fonts.FontPackStore;
import yk.FontEntry;
import yk.FontRegistry;
import yk.FontSource;

/**
 * A background step on the application context, told apart by {@link #kind}. Kind 4 (started
 * once by ui.view.createFontManager on app.user.UserInitializer's executor): the font families
 * installed through the font service ({@link FontPackStore#registry}) become the downloaded rows
 * of the PDF editor's font list, ids 12 to 31 in the service's order, each with its first face's
 * file, which the engine loads on demand (EzPdfEditorEngine.loadFamilyFont). The list is replaced
 * whole and its refresh listener told, so an open font panel rebuilds. Any other kind throws.
 */
public final class StringUtil implements Runnable {
    /** The first and last id of a downloaded family. */
    static final int FIRST_DOWNLOADED_ID = 12;
    static final int LAST_DOWNLOADED_ID = 31;

    public final Context context;
    public final int kind;

    public StringUtil(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 4) {
            throw new UnsupportedOperationException("StringUtil kind " + kind);
        }
        // Without a font service (App.onCreate not run) there is nothing installed to adopt.
        FontAssistProvider provider = FontPackStore.registry;
        if (provider == null) {
            return;
        }
        LinkedHashMap<String, String> families = new LinkedHashMap<>();
        for (InstalledFontFace face : provider.installedFaces()) {
            families.putIfAbsent(face.name, face.path);
        }
        synchronized (FontRegistry.class) {
            ArrayList<FontEntry> next = new ArrayList<>();
            for (FontEntry entry : FontRegistry.entries) {
                if (entry.source != FontSource.DOWNLOADED) {
                    next.add(entry);
                }
            }
            // Families past the twentieth get no id: the engine reads only ids 12 to 31 from a file.
            int id = FIRST_DOWNLOADED_ID;
            for (Map.Entry<String, String> family : families.entrySet()) {
                if (id > LAST_DOWNLOADED_ID) {
                    break;
                }
                next.add(new FontEntry(family.getKey(), FontSource.DOWNLOADED, id++, null, family.getValue()));
            }
            FontRegistry.entries = next.toArray(new FontEntry[0]);
        }
        // The listener posts its work to the dock's view, so it may be told from this thread.
        Runnable listener = FontRegistry.refreshListener;
        if (listener != null) {
            listener.run();
        }
    }
}
