/*
 * Shows a full-screen PIN prompt of four boxes with a description supplied by the caller, and
 * passes each completed entry to a listener. The fragment never checks the PIN itself. The
 * listener decides whether the entry is right and dismisses the dialog when it is, as
 * GuideCategoryDlgFragment does.
 */
package com.ralvitix.live.dialogfragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralvitix.live.R;
import com.mukesh.OtpView;

public class LockDlgFragment extends DialogFragment {
    /**
     * Set by newInstance before the view exists and copied into the prompt text in onCreateView.
     */
    String password_description;
    TextView txt_parent_password;
    OtpView et_pass;
    PinChangedListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * description is the prompt text shown above the PIN boxes.
     */
    public static LockDlgFragment newInstance(String description) {
        LockDlgFragment lockDlgFragment = new LockDlgFragment();
        lockDlgFragment.password_description = description;
        return lockDlgFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lock, container);
        txt_parent_password = view.findViewById(R.id.txt_parent_password);
        txt_parent_password.setText(password_description);
        et_pass = view.findViewById(R.id.et_pass);
        // Four boxes, so the completion listener receives a four-character string, such as 1234.
        et_pass.setItemCount(4);
        et_pass.setOtpCompletionListener(otp -> {
            Log.e("onOtpCompleted=>", otp);
            // Fires each time the field fills; the listener must be set before the dialog is
            // shown.
            listener.onPinChanged(otp);
        });

        return view;
    }
    public void setPinChangedListener(PinChangedListener onPinChanged) {
        listener = onPinChanged;
    }

    public interface PinChangedListener {
        void onPinChanged(String pin);
    }
}
