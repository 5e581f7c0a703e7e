package fonts;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import blocks.Block;
import fontassist.FontAssistProvider;
import fontassist.InstalledFontFace;

/**
 * The app's fonts beyond the document's own: the installed font packs (installed from a zip,
 * listed in packs.json, switched on and off), the font service the Application installs as
 * {@link #registry}, and the bundled fallback face for scripts the default faces don't cover.
 * Code that changes the packs synchronizes on FontPackStore.class.
 */
public final class FontPackStore {

    private FontPackStore() {
    }

    /**
     * The font service (installed and downloadable faces), set once by App.onCreate; null until
     * then, and the editors then offer no downloads.
     */
    public static volatile FontAssistProvider registry;

    /**
     * The bundled face (asset path) for the text in {@code start..end}: chosen by the script of
     * the first character there that belongs to one; digits, spaces and punctuation belong to
     * none and take the next letter's face. Latin, Greek and Cyrillic, and ranges of only common
     * characters, give null: the default faces show them.
     * Example: "12 שלום" gives "fonts/NotoSerifHebrew-Regular.otf".
     */
    public static String fontAssetFor(CharSequence text, int start, int end) {
        int limit = Math.min(end, text.length());
        int i = Math.max(0, start);
        while (i < limit) {
            int cp = Character.codePointAt(text, i);
            Character.UnicodeScript script = Character.UnicodeScript.of(cp);
            switch (script) {
                case COMMON:
                case INHERITED:
                case UNKNOWN:
                    break;
                case LATIN:
                case GREEK:
                case CYRILLIC:
                    return null;
                case ARABIC:
                    return "fonts/NotoNaskhArabic-Regular.otf";
                case HEBREW:
                    return "fonts/NotoSerifHebrew-Regular.otf";
                case THAI:
                    return "fonts/NotoSerifThai-Regular.otf";
                case DEVANAGARI:
                    return "fonts/NotoSerifDevanagari-Regular.otf";
                case HANGUL:
                    return "fonts/NotoSansKR-Regular.otf";
                case HAN:
                case HIRAGANA:
                case KATAKANA:
                case BOPOMOFO:
                    return "fonts/DroidSansFallbackFull.ttf";
                default:
                    // Other scripts: the widest bundled face.
                    return "fonts/DejaVuSans.ttf";
            }
            i += Character.charCount(cp);
        }
        return null;
    }

    /**
     * A font name reduced for comparing: lower case, letters and digits only.
     * Example: "Times New Roman,Bold" gives "timesnewromanbold".
     */
    public static String normalize(String name) {
        if (name == null) return "";
        StringBuilder sb = new StringBuilder(name.length());
        String lower = name.toLowerCase(Locale.ROOT);
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            if (Character.isLetterOrDigit(c)) sb.append(c);
        }
        return sb.toString();
    }

    /**
     * True when the normalized name {@code base} is one of {@code names} or one of them followed
     * by a style ("arialbold" matches "arial").
     */
    public static boolean matchesAny(String base, String... names) {
        for (String n : names) {
            if (base.startsWith(n)) return true;
        }
        return false;
    }

    /**
     * The installed faces of {@code provider} whose name is the font {@code family} or that font
     * with a style; empty when no provider is installed.
     */
    public static List<InstalledFontFace> findCandidates(FontAssistProvider provider, String family) {
        if (provider == null || family == null) return Collections.emptyList();
        String wanted = normalize(family);
        if (wanted.isEmpty()) return Collections.emptyList();
        List<InstalledFontFace> out = new ArrayList<>();
        for (InstalledFontFace face : provider.installedFaces()) {
            String name = normalize(face.name);
            if (name.equals(wanted) || name.startsWith(wanted) || wanted.startsWith(name) && !name.isEmpty()) {
                out.add(face);
            }
        }
        return out;
    }

    /** The JSON object in {@code file}, or null when it is missing or not JSON. */
    public static JSONObject readJson(File file) {
        if (!file.isFile()) return null;
        byte[] data = FontPackPaths.readBytes(file);
        if (data == null) return null;
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Writes {@code json} to {@code file} through a temporary file, so a crash leaves the old index. */
    static void writeJson(File file, JSONObject json) throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (!tmp.renameTo(file)) throw new IOException("could not replace " + file);
    }

    /** Switches pack {@code packId} on or off in packs.json; an unknown id changes nothing. */
    public static synchronized void setEnabled(Context context, String packId, boolean enabled) {
        File indexFile = new File(FontPackPaths.getRootDir(context), "packs.json");
        JSONObject index = readJson(indexFile);
        if (index == null) return;
        JSONObject entry = index.optJSONObject(packId);
        if (entry == null) return;
        try {
            entry.put("enabled", enabled);
            writeJson(indexFile, index);
        } catch (JSONException | IOException e) {
            // The index is left as it was.
        }
    }

    /**
     * Installs the font pack in the zip read from {@code in}: its .ttf, .otf and .ttc files go to
     * the pack's folder and the pack is added to packs.json, switched on. A "pack.json" in the zip
     * may give "id", "name" and "version"; without it the pack is named after its first font file.
     * Installing a pack again replaces it. The result names the pack and counts its fonts, or
     * says why nothing was installed.
     */
    public static Block load(Context context, InputStream in) {
        if (in == null) return new Block(null, 0, "no file");
        List<String> names = new ArrayList<>();
        List<byte[]> datas = new ArrayList<>();
        JSONObject manifest = null;
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                if (e.isDirectory()) continue;
                String path = e.getName();
                String base = path.substring(path.lastIndexOf('/') + 1);
                String lower = base.toLowerCase(Locale.ROOT);
                if (lower.equals("pack.json")) {
                    try {
                        manifest = new JSONObject(new String(readAll(zip), StandardCharsets.UTF_8));
                    } catch (JSONException bad) {
                        return new Block(null, 0, "pack.json is not valid JSON");
                    }
                } else if ((lower.endsWith(".ttf") || lower.endsWith(".otf") || lower.endsWith(".ttc"))
                        && !base.startsWith(".") && !names.contains(base)) {
                    names.add(base);
                    datas.add(readAll(zip));
                }
            }
        } catch (IOException e) {
            return new Block(null, 0, e.getMessage());
        }
        if (names.isEmpty()) return new Block(null, 0, "the file holds no fonts");

        String stem = names.get(0).replaceFirst("\\.[^.]*$", "");
        String name = manifest != null ? manifest.optString("name", stem) : stem;
        String id = normalize(manifest != null ? manifest.optString("id", name) : name);
        if (id.isEmpty()) id = "pack" + Integer.toHexString(name.hashCode());
        int version = manifest != null ? manifest.optInt("version", 1) : 1;

        synchronized (FontPackStore.class) {
            File dir = FontPackPaths.getPackDir(context, id);
            File[] old = dir.listFiles();
            if (old != null) for (File f : old) f.delete();
            if (!dir.isDirectory() && !dir.mkdirs()) return new Block(null, 0, "could not create " + dir);
            try {
                JSONArray files = new JSONArray();
                for (int i = 0; i < names.size(); i++) {
                    try (OutputStream out = new FileOutputStream(new File(dir, names.get(i)))) {
                        out.write(datas.get(i));
                    }
                    files.put(names.get(i));
                }
                File indexFile = new File(FontPackPaths.getRootDir(context), "packs.json");
                JSONObject index = readJson(indexFile);
                if (index == null) index = new JSONObject();
                JSONObject entry = new JSONObject();
                entry.put("name", name);
                entry.put("version", version);
                entry.put("files", files);
                entry.put("enabled", true);
                index.put(id, entry);
                writeJson(indexFile, index);
            } catch (IOException | JSONException e) {
                return new Block(null, 0, e.getMessage());
            }
        }
        return new Block(name, names.size(), null);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
