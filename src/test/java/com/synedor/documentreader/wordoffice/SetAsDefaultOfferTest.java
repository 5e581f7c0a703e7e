/*
 * Opens home twice, first with no stored flag and then with show_default_dialog set to yes in
 * pref_app, and looks up the dialog fragment home adds under the set_as_default tag. A click on
 * its continue button makes home start intents. The one carrying set_default is handed to
 * HandleFileActivity, which must start home and finish.
 */
package com.synedor.documentreader.wordoffice;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.synedor.documentreader.wordoffice.handles.HandleFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import app.pdfdialog.SetAsDefaultDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With the remote flag "show_default_dialog" on, home offers to make the app the default PDF
 * reader; Continue hands a sample PDF to the system with "set_default", and the app's own handler
 * takes that answer back to home. With the flag off nothing is offered.
 */
@RunWith(RobolectricTestRunner.class)
public class SetAsDefaultOfferTest {

    private static MainActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Fragment transactions are carried out on the main looper, so idling lets home add the
        // dialog before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static SetAsDefaultDialog offer(MainActivity home) {
        Fragment shown = home.getSupportFragmentManager().findFragmentByTag("set_as_default");
        // findFragmentByTag gives null when nothing is shown, and the cast passes null through,
        // which is how the flag-off case reads as no offer.
        return (SetAsDefaultDialog) shown;
    }

    @Test
    public void flagOffersSetAsDefaultAndTheAnswerReturnsHome() {
        ShadowEnvironment.addExternalDir("emulated");
        Application app = RuntimeEnvironment.getApplication();
        assertNull("flag off", offer(home()));

        // The flag is read from pref_app as the string yes; commit makes it visible to the home
        // built next.
        app.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit().putString("show_default_dialog", "yes").commit();
        MainActivity home = home();
        SetAsDefaultDialog dialog = offer(home);
        dialog.requireView().findViewById(R.id.btn_continue).performClick();
        Intent sample = null;
        // Drains every started intent and keeps the last one with set_default true; other intents
        // home starts are passed over.
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (next.getBooleanExtra("set_default", false)) sample = next;
        }
        assertEquals("application/pdf", sample.getType());

        // The sample intent reaches the handler as if the system had delivered it.
        HandleFileActivity handler = Robolectric.buildActivity(HandleFileActivity.class, sample).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(handler).getNextStartedActivity().getComponent().getClassName());
        assertTrue(handler.isFinishing());
    }
}
