/*
 * Runs the whole first start through StartTest.firstStart with a printer set as its screen hook,
 * so each screen reaches standard output as the visible buttons, field hints, texts and list sizes
 * it holds. It then builds MainActivity once more and prints which activity that second start
 * opens and its from_main extra.
 */
package com.ralvitix.live;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's run command: with the server stand-ins up, it starts the app as a new install and
 * prints each screen on the way from the customer code to the live screen, then starts it again.
 * Robolectric is the device; this does the device's part (typing, clicking, starting services).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp extends AppTest {

    @Test
    public void run() {
        // Replaces the silent default hook before the start begins; print has to accept a null
        // view because firstStart passes null for its toast line.
        StartTest.screens = RunApp::print;
        StartTest.firstStart();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        print("second start: MainActivity opens " + next.getComponent().getShortClassName() + " with from_main=" + next.getBooleanExtra("from_main", false), null);
    }

    static void print(String name, View view) {
        StringBuilder text = new StringBuilder();
        if (view != null) describe(view, text);
        System.out.println("=== " + name + " ===" + text);
    }

    /**
     * Depth-first walk. An invisible view hides its whole subtree, since the return comes before
     * the child loop. A RecyclerView reports only its adapter's row count here, and its laid-out
     * children are still walked as a ViewGroup.
     */
    private static void describe(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Button) text.append("\n  [").append(((Button) view).getText()).append("]");
        else if (view instanceof EditText) text.append("\n  field: ").append(((EditText) view).getHint());
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0) text.append("\n  ").append(((TextView) view).getText());
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            text.append("\n  list of ").append(((RecyclerView) view).getAdapter().getItemCount()).append(" rows:");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
