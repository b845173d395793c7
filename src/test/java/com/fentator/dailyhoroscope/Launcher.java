package com.fentator.dailyhoroscope;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the app's start in its host, Robolectric (see the README). It starts the app from
 * its manifest with the launcher intent, follows the activities the app starts, runs the main
 * looper and prints the activity on screen with the texts of its visible views.
 * Its screen is tall enough for the whole list of signs.
 */
@Config(qualifiers = "h1400dp")
public class Launcher extends AppTestCase {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        // Follows each activity the app starts until none is left; the last one is the screen
        // shown.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // asSubclass fails if the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            settle();
        }
        System.out.println("On screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view and all its children are skipped.
        if (!view.isShown())
            return;
        // Empty texts are left out of the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
