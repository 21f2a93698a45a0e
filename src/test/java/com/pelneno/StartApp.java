/*
 * Opens the app from its launcher intent and prints the visible text of each screen it reaches. At
 * most three screens are followed, each one found through the intent the previous screen started.
 * After printing, the main looper's clock is moved on five seconds, so timed tasks such as the
 * move from the splash can start the next screen.
 */
package com.pelneno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The start (README): runs the server replacement and opens the app from its launcher, printing
 * the texts that each screen shows as the app moves on from the splash. Not part of the tests.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("server replacement on " + server.url());
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Stops after three screens, or earlier when a screen started nothing.
        for (int screen = 0; screen < 3 && intent != null; screen++) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            print(activity);
            // Moving the clock makes main-looper tasks posted with delays of up to five seconds
            // run now.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            settle();
            // Only the first intent recorded for this screen is followed; any later ones are
            // ignored.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first. Invisible and gone views are skipped together with all their
     * children. A TextView prints its trimmed text, and an empty EditText prints its hint in
     * brackets instead. An ImageView prints a marker only when it has a drawable.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString().trim();
            if (text.isEmpty() && view instanceof EditText && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (!text.isEmpty()) {
                System.out.println("   " + text);
            }
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println("   [image]");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
