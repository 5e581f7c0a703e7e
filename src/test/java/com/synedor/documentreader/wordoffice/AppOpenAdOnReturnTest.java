package com.synedor.documentreader.wordoffice;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import ads2.AppOpenAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Back from the background, the app asks for an app-open ad: the process lifecycle (started by
 * the manifest's androidx.startup provider) tells ActivityTracker the app came to the front.
 * ProcessLifecycleOwner is one per process and keeps what earlier tests' screens did, so this
 * class runs in a sandbox of its own (a fresh process): instrumenting androidx.lifecycle sets it
 * apart from the others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.lifecycle")
public class AppOpenAdOnReturnTest {

    @Test
    public void returningFromHomeAsksForAnAppOpenAd() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("emulated"); // the device's shared storage, as on a phone
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();

        // The device's home button: the app's last screen stops; the process counts as in the
        // background 700 ms later.
        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, appOpenLoads());

        home.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, appOpenLoads());
        // The ad stand-in never fills: no ad is kept and the load is over.
        assertNull(AppOpenAds.appOpenAd);
        assertFalse(AppOpenAds.loading);
    }

    private static long appOpenLoads() {
        return ShadowLog.getLogsForTag("OpenAds").stream().filter(log -> log.msg.equals("Loading app-open ad")).count();
    }
}
