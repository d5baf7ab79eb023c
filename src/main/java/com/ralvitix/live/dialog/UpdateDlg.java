/*
 * Shows a borderless update prompt with a skip button and an update-now button, and reports which
 * one was pressed to the listener given to the constructor. Each button dismisses the dialog
 * before calling the listener, so the listener gets a dialog that is already closed and does not
 * need to dismiss it.
 */
package com.ralvitix.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralvitix.live.R;

public class UpdateDlg extends Dialog {
     Button btn_update;
     Button btn_skip;
    TextView txt_new;

    public UpdateDlg(Context context, DialogUpdateListener listener) {
        super(context);
        // The no-title feature has to be requested before setContentView, which would throw
        // otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_update);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txt_new = findViewById(R.id.txt_new);
        btn_skip = findViewById(R.id.dlg_update_skip_btn);
        btn_update = findViewById(R.id.dlg_update_now_btn);

        findViewById(R.id.dlg_update_skip_btn).setOnClickListener(view -> {
            dismiss();
            listener.OnUpdateSkipClick(UpdateDlg.this);
        });
        findViewById(R.id.dlg_update_now_btn).setOnClickListener(view -> {
            dismiss();
            listener.OnUpdateNowClick(this);
        });
    }

    /**
     * Both callbacks get this dialog. The listener must be non-null, because the click handlers
     * call it directly.
     */
    public interface DialogUpdateListener {
        void OnUpdateSkipClick(Dialog dialog);

        void OnUpdateNowClick(Dialog dialog);
    }
}
