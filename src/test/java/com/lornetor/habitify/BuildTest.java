/*
 * Robolectric check that resource ids resolve to the expected names, that the app name string is
 * Habitify, and that the launcher entry opens the splash screen.
 */
package com.lornetor.habitify;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void resourcesResolveAtTheGivenIdsAndTheLauncherIsTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.lornetor.habitify:anim/badge_pulse", app.getResources().getResourceName(R.anim.badge_pulse));
        assertEquals("com.lornetor.habitify:style/Theme.App.Starting", app.getResources().getResourceName(R.style.Theme_App_Starting));
        assertEquals("Habitify", app.getString(R.string.app_name));
        // The package manager builds the launch intent from the manifest's launcher activity, so
        // this catches a change of entry screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals("com.lornetor.habitify.ui.main.SplashActivity", launch.getComponent().getClassName());
    }
}
