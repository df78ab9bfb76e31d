package com.obrefen.app;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric against the replacement backend (see README, "Start"):
 * launches StartActivity, lets its 3 s splash pass, opens the screen it starts and prints that
 * screen's visible texts once the home lists are filled. Not a test; run it with -Dtest=StartApp.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        // the backend seeds no products: add one sample, approved, so the home lists show it
        addApprovedProduct("منتج تجريبي", "120");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(start).getNextStartedActivity();
        System.out.println("StartActivity opened " + next.getComponent().getShortClassName());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(main.findViewById(R.id.frameLayout), "120₪");
            }
        });
        print(main.getWindow().getDecorView());
    }

    static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
