/*
 * Builds one string constant with ScannerUtils.xorDecode, then calls ViewUtils.loadNativeLibraries
 * during class initialization.
 */
package app.keys;

import document.scanner.util.ScannerUtils;
import ui.view.ViewUtils;

public abstract class StringKeyD {
	public static final String value = ScannerUtils.xorDecode(new byte[] {}, new byte[] {});

	static {
		ViewUtils.loadNativeLibraries();
	}
}
