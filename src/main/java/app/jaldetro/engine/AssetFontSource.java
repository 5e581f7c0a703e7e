package app.jaldetro.engine;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import logging.Logger2;

/**
 * A font bundled in the app's assets under {@code fonts/}, named as the font assist dialog lists
 * it ("NotoSans-Regular.ttf", or a bare name to which ".ttf" is added).
 */
public final class AssetFontSource implements ByteSource {
    public final Context context;
    public final String name;

    public AssetFontSource(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /** The asset path: names already holding a folder are used as given. */
    public String assetPath() {
        String path = name.indexOf('/') >= 0 ? name : "fonts/" + name;
        return path.indexOf('.') >= 0 ? path : path + ".ttf";
    }

    @Override
    public byte[] read() {
        String path = assetPath();
        try (InputStream in = context.getAssets().open(path);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[16_384];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            byte[] bytes = out.toByteArray();
            // Fewer than 12 bytes can't hold a font header.
            return bytes.length < 12 ? null : bytes;
        } catch (Throwable t) {
            Logger2.log("EzPdfEditorFonts: asset font unreadable: " + path + ": " + t);
            return null;
        }
    }
}
