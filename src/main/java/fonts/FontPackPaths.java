package fonts;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Where installed font packs live: one folder per pack under {@link #getRootDir}, with the index
 * packs.json beside them ({"id": {"name", "version", "files": [...], "enabled"}}), and reading
 * their font files for the editors, which register them with their engines.
 */
public final class FontPackPaths {

    private FontPackPaths() {
    }

    /** One font file of an installed pack, and whether the user has the pack switched on. */
    public static final class PackFile {
        public final String packId;
        public final File file;
        public final boolean enabled;

        public PackFile(String packId, File file, boolean enabled) {
            this.packId = packId;
            this.file = file;
            this.enabled = enabled;
        }
    }

    /** The folder holding every installed pack and the packs.json index, made on first use. */
    public static File getRootDir(Context context) {
        File dir = new File(context.getFilesDir(), "font_packs");
        if (!dir.isDirectory()) dir.mkdirs();
        return dir;
    }

    /** The folder of pack {@code packId}. */
    public static File getPackDir(Context context, String packId) {
        return new File(getRootDir(context), packId);
    }

    /**
     * Every font file of every pack in the index, with its pack's enabled flag ("enabled" missing
     * counts as on: a pack is usable once installed). Files no longer on disk are left out.
     */
    public static List<PackFile> listPacks(Context context) {
        List<PackFile> out = new ArrayList<>();
        synchronized (FontPackStore.class) {
            JSONObject index = FontPackStore.readJson(new File(getRootDir(context), "packs.json"));
            if (index == null) return out;
            Iterator<String> ids = index.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                JSONObject entry = index.optJSONObject(id);
                if (entry == null) continue;
                boolean enabled = entry.optBoolean("enabled", true);
                JSONArray files = entry.optJSONArray("files");
                if (files == null) continue;
                for (int i = 0; i < files.length(); i++) {
                    File f = new File(getPackDir(context, id), files.optString(i));
                    if (f.isFile()) out.add(new PackFile(id, f, enabled));
                }
            }
        }
        return out;
    }

    /** The whole file, or null when it can't be read. */
    public static byte[] readBytes(File file) {
        try {
            return readFile(file);
        } catch (IOException e) {
            return null;
        }
    }

    /** The whole file; throws when it can't be read. */
    public static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            long length = file.length();
            if (length > Integer.MAX_VALUE) throw new IOException("font file too large: " + file);
            byte[] data = new byte[(int) length];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            if (off != data.length) throw new IOException("short read: " + file);
            return data;
        }
    }
}
