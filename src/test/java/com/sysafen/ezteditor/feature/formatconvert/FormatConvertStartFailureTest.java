/*
 * Checks that FormatConvertViewModel handles a source it cannot stage. The view model is built
 * from a SavedStateHandle whose source URI points to a file that was never created, and ODT is
 * chosen as the target. After start, the test pumps the main looper until the state is no longer
 * busy. It then expects the ERROR phase with the scheduling message and no staged job files left
 * behind, and it expects retry to return to CHOOSE with the target kept.
 */
package com.sysafen.ezteditor.feature.formatconvert;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.SavedStateHandle;

import com.sysafen.ezteditor.core.engine.ConversionTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A format conversion whose source can't be staged ends in the error state with the cause, and can be retried. */
@RunWith(RobolectricTestRunner.class)
public class FormatConvertStartFailureTest {

    @Test
    public void unreadableSourceShowsTheErrorAndAllowsRetry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> args = new HashMap<>();
        args.put("formatconvert.source_uri", new File(app.getCacheDir(), "gone/report.docx").toURI().toString());
        args.put("formatconvert.source_name", "report.docx");
        args.put("formatconvert.allowed_targets", Arrays.asList("pdf", "docx", "odt"));
        FormatConvertViewModel vm = new FormatConvertViewModel(app, new SavedStateHandle(args));
        // Three targets are allowed, but only PDF and ODT are expected to be offered; DOCX must
        // not appear.
        assertEquals(Arrays.asList(ConversionTarget.PDF, ConversionTarget.ODT), vm.getState().getValue().getAvailableTargets());

        vm.selectTarget(ConversionTarget.ODT);
        vm.start();
        FormatConvertUiState state = vm.getState().getValue();
        // At most 100 rounds of 50 ms, about five seconds, each idling the main looper so posted
        // state updates arrive.
        for (int i = 0; i < 100 && state.isBusy(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            state = vm.getState().getValue();
        }
        assertEquals(ConversionPhase.ERROR, state.getPhase());
        assertTrue(state.getErrorMessage(), state.getErrorMessage().startsWith("Cannot schedule the conversion"));
        // list() returns null when the jobs directory does not exist, and that passes like an
        // empty directory.
        String[] left = new File(app.getFilesDir(), "format-conversion-jobs").list();
        assertTrue("staged input left behind", left == null || left.length == 0);

        vm.retry();
        assertEquals(ConversionPhase.CHOOSE, vm.getState().getValue().getPhase());
        assertEquals(ConversionTarget.ODT, vm.getState().getValue().getSelectedTarget());
        assertFalse(vm.getState().getValue().isBusy());
    }
}
