// Stand-in for the presentation part of libvdengine behind
// com.sysafen.ezteditor.core.engine.VdSlidesNative, which cannot be had: under Robolectric this
// shadow gives its natives Java bodies. Presentations cannot be opened or made (handle 0, lastError
// says why), so callers take their failure paths. Natives not listed keep Robolectric's default
// answer. Registered with the package instrumented (robolectric.properties).
package nativestub.vdengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Java bodies for VdSlidesNative: no presentation engine. */
@Implements(className = "com.sysafen.ezteditor.core.engine.VdSlidesNative", isInAndroidSdk = false)
public class ShadowVdSlidesNative {
    private static final String NO_ENGINE = "The presentation engine (vdengine) is not available";
    private static final ThreadLocal<String> LAST_ERROR = ThreadLocal.withInitial(() -> "");

    @Implementation
    protected static String lastError() {
        return LAST_ERROR.get();
    }

    private static long fail() {
        LAST_ERROR.set(NO_ENGINE);
        return 0;
    }

    @Implementation
    protected static long createEmpty() {
        return fail();
    }

    @Implementation
    protected static long openPptx(byte[] data) {
        return fail();
    }

    @Implementation
    protected static long openPpt(byte[] data) {
        return fail();
    }

    @Implementation
    protected static long openOdp(byte[] data) {
        return fail();
    }
}
