/*
 * Checks the splash screen's permission flow by handing it results as the system would, through
 * answer(). The main looper's clock is stepped so the screen's delayed launch of the main screen
 * can be seen or ruled out.
 */
package com.elmezo.musicplayerplus;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppCase {

    /**
     * The splash asks for both permissions, asks again for the one still missing, and once
     * both are allowed opens the main screen with its three tabs.
     */
    @Test
    public void asksPermissionsThenOpensMainScreenWithTabs() {
        String phone = Manifest.permission.READ_PHONE_STATE, storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // With both permissions denied at start, the first request must name both, phone first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(phone, storage);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{phone, storage}, asked.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(phone);
        // A rationale of true for storage means the user may still be asked. The splash therefore
        // asks again for storage alone rather than closing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        // Results line up with the requested names: 0 is granted and -1 denied, so phone is
        // granted and storage refused.
        answer(splash, asked, 0, -1);
        asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{storage}, asked.requestedPermissions);
        // Earlier started intents are cleared, so the check below sees only what the 3 seconds
        // bring; with storage still missing, nothing starts.
        shadowOf(splash).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        answer(splash, asked, 0);
        // Once both permissions are granted, the main screen has started within 2500 ms and the
        // splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The main screen is built from the splash's own intent and must show three tabs in this
        // order.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Songs", tabs.getTabAt(0).getText());
        assertEquals("Artists", tabs.getTabAt(1).getText());
        assertEquals("Albums", tabs.getTabAt(2).getText());
    }

    /**
     * A permission refused with "don't ask again" is not asked for again: the splash closes.
     */
    @Test
    public void closesWhenTheUserWillNotBeAskedAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // The first permission is refused and no rationale was set, which reads as "don't ask
        // again". The splash finishes without making a new request, so the last request is still
        // the same object.
        answer(splash, asked, -1, 0);
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());
        assertTrue(splash.isFinishing());
    }

    /**
     * Hands the user's answers to the activity as the system does, which also ends the request.
     */
    private static void answer(SplashActivity splash, PermissionsRequest asked, int... results) {
        // The names and results travel in the same extras the system's permission result uses.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // dispatchRequestPermissionsResult is not public, so it is called by reflection with the
        // request's own code.
        ReflectionHelpers.callInstanceMethod(Activity.class, splash, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(Intent.class, data));
    }
}
