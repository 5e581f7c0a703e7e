// Stand-in for the spreadsheet part of libvdengine behind
// com.sysafen.ezteditor.core.engine.VdSheetNative, which cannot be had: under Robolectric this shadow
// gives its natives Java bodies. Workbooks cannot be opened or made (handle 0, lastError says why);
// telling a legacy compound file's kind is done in Java. Natives not listed keep Robolectric's
// default answer. Registered with the package instrumented (robolectric.properties).
package nativestub.vdengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/** Java bodies for VdSheetNative: no spreadsheet engine; CFB sniffing by the stream names. */
@Implements(className = "com.sysafen.ezteditor.core.engine.VdSheetNative", isInAndroidSdk = false)
public class ShadowVdSheetNative {
    private static final String NO_ENGINE = "The spreadsheet engine (vdengine) is not available";
    private static final ThreadLocal<String> LAST_ERROR = ThreadLocal.withInitial(() -> "");

    @Implementation
    protected static String lastError() {
        return LAST_ERROR.get();
    }

    private static long fail() {
        LAST_ERROR.set(NO_ENGINE);
        return 0;
    }

    /**
     * Which legacy format a compound file holds, by the stream it carries: 1 Word
     * ("WordDocument"), 2 Excel ("Workbook" or "Book"), 3 PowerPoint ("PowerPoint Document"),
     * 4 HWP ("FileHeader"), 0 none of these or not a compound file.
     */
    @Implementation
    protected static int sniffCfb(byte[] data) {
        List<String> names = CompoundFile.entryNames(data);
        if (names.contains("WordDocument")) return 1;
        if (names.contains("Workbook") || names.contains("Book")) return 2;
        if (names.contains("PowerPoint Document")) return 3;
        if (names.contains("FileHeader")) return 4;
        return 0;
    }

    @Implementation
    protected static long createEmpty() {
        return fail();
    }

    @Implementation
    protected static long openXlsx(byte[] data) {
        return fail();
    }

    @Implementation
    protected static long openXls(byte[] data) {
        return fail();
    }

    @Implementation
    protected static long openOds(byte[] data) {
        return fail();
    }

    @Implementation
    protected static long openCsv(String text) {
        return fail();
    }
}
