package app.keys;

import document.scanner.util.ScannerUtils;
import ui.view.ViewUtils;

public abstract class StringKeyD {
	public static final String value = ScannerUtils.xorBytesToString(new byte[] {}, new byte[] {});

	static {
		ViewUtils.loadNativeLibraries();
	}
}
