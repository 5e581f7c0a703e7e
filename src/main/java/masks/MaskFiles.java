package masks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The mask files ui.view.loadNativeLibraries puts beside the native library while it loads: each
 * is written before System.loadLibrary and deleted right after, so none outlives the load.
 */
public final class MaskFiles {

    private MaskFiles() {
    }

    /**
     * Writes {@code content} to the file at {@code path}, replacing it, one byte per character
     * (ISO-8859-1), so a string made from bytes comes back as the same bytes.
     */
    public static void writeBitmaps(String path, String content) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /** Deletes the mask file at {@code path}; a file already gone is fine. */
    public static void deleteMask(String path) {
        new File(path).delete();
    }
}
