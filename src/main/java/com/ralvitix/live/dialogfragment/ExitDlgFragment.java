/*
 * Shows a full-screen exit confirmation with OK and Cancel buttons and passes the pressed button's
 * view id to a listener. The caller decides what each button means and dismisses the dialog
 * itself. A key listener on the dialog also watches for Back and clears a shared app flag.
 */
package com.ralvitix.live.dialogfragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralvitix.live.R;
import com.ralvitix.live.apps.FatCatTVApp;

public class ExitDlgFragment extends DialogFragment {
    Button btn_ok;
    Button btn_cancel;
    SelectButtonListener selectButtonListener;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exit, container);
        btn_ok = view.findViewById(R.id.btn_ok);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        // The listener receives R.id.btn_ok or R.id.btn_cancel, so callers compare against those
        // ids. It must be set before any click.
        btn_ok.setOnClickListener(v -> selectButtonListener.onButtonClick(R.id.btn_ok));

        btn_cancel.setOnClickListener(v -> selectButtonListener.onButtonClick(R.id.btn_cancel));

        // Returning false leaves the key unconsumed, so Back still closes the dialog as usual
        // after the shared flag is cleared.
        getDialog().setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    FatCatTVApp.is_first_lunch = false;
                }
            return false;
        });
        return view;
    }

    public void setSelectButtonListener(SelectButtonListener buttonListener){
        this.selectButtonListener = buttonListener;
    }

    public interface SelectButtonListener{
        void onButtonClick(int id);
    }
}
