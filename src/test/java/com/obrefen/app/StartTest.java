/*
 * Exercises the start screen under Robolectric. A first launch shows the start layout and starts
 * nothing until the main looper has idled three seconds, then starts MainActivity, whose home
 * lists come to show a product approved on the backend. A stored "admin" value of "1" sends the
 * start to DashboardActivity instead. The approved product is created once and its price is kept
 * in a static field that the tests of the class share.
 */
package com.obrefen.app;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start job: splash on a first launch, then home filled from the backend, or the dashboard. */
public class StartTest extends AppTestBase {
    /**
     * Static, so it outlives each test instance: the product is seeded by the first test that runs
     * in this JVM and reused by the rest.
     */
    static String price;

    @Before
    public void approvedProduct() throws Exception {
        // Already seeded in an earlier test; adding another product would only put a second sample
        // on the backend.
        if (price != null) return;
        // The price is 4000 plus the last three digits of nanoTime; for example, a nanoTime ending
        // in 437 gives "4437". The same number is in the product's name, and the home check looks
        // for "4437₪".
        price = String.valueOf(4000 + (int) (System.nanoTime() % 1000));
        assertNotNull(addApprovedProduct("منتج البداية " + price, price));
    }

    @Test
    public void firstLaunchShowsSplashThenHomeFromBackend() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewGroup content = start.findViewById(android.R.id.content);
        // Checked before the clock moves, so the splash is on screen and no next activity has been
        // started yet.
        assertTrue("activity_start is shown", content.getChildCount() > 0);
        assertNull(shadowOf(start).getNextStartedActivity());

        // Moves the main looper's clock forward three seconds, which runs delayed posts that fall
        // due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the exact intent that StartActivity issued, so any extras it set reach
        // MainActivity.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue("home lists show the approved product", waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(main.findViewById(R.id.frameLayout), price + "₪");
            }
        }));
    }

    @Test
    public void adminGoesToDashboard() {
        // commit, not apply, so the flag is on disk before StartActivity reads the preferences
        // during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE)
                .edit().putString("admin", "1").commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }
}
