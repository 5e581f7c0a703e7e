package maskpaths;

import document.scanner.util.ScannerUtils;

/**
 * Where ui.view.loadNativeLibraries writes its secondary mask file before loading the native library;
 * the path is kept hidden like the app.keys strings (its bytes are not in this source).
 */
public abstract class SecondaryMaskPath {
    public static final String path = ScannerUtils.xorDecode(new byte[] {}, new byte[] {});
}
