/*
 * Robolectric test of UpdateDlg: it shows the dialog in a bare activity and checks the new-version
 * text. It then clicks the skip button and the now button in turn. Each listener call is recorded
 * together with whether the dialog was still showing at that moment.
 */
package com.ralvitix.live.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.ralvitix.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateDlgTest {

    @Test
    public void eachButtonDismissesAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        UpdateDlg.DialogUpdateListener listener = new UpdateDlg.DialogUpdateListener() {
            @Override
            public void OnUpdateSkipClick(Dialog dialog) {
                calls.add("skip " + dialog.isShowing());
            }

            @Override
            public void OnUpdateNowClick(Dialog dialog) {
                calls.add("now " + dialog.isShowing());
            }
        };
        UpdateDlg dlg = new UpdateDlg(activity, listener);
        dlg.show();
        assertEquals(activity.getString(R.string.new_version), ((TextView) dlg.findViewById(R.id.txt_new)).getText().toString());
        dlg.findViewById(R.id.dlg_update_skip_btn).performClick();
        assertFalse(dlg.isShowing());
        // Skip dismissed the dialog, so it is shown again; otherwise the second recorded value
        // could reflect the earlier dismissal rather than the now button's own.
        dlg.show();
        dlg.findViewById(R.id.dlg_update_now_btn).performClick();
        // Both entries read false, so each button dismisses the dialog before calling the
        // listener, and the calls arrive in click order: skip, then now.
        assertEquals("[skip false, now false]", calls.toString());
    }
}
