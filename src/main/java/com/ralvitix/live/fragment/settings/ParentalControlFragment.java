/*
 * Runs the PIN change as a chain of dialogs, each step shown by the same method with a step
 * number: 0 checks the current PIN, 1 takes the new PIN, and 2 asks for it again. Every answer
 * dismisses the current dialog and opens the next step, or reopens the same step after a mismatch,
 * so the user can only leave by cancelling. The new PIN entered at step 1 is kept in a field until
 * step 2 compares against it, and only a matching confirmation writes it to preferences.
 */
package com.ralvitix.live.fragment.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvitix.live.R;
import com.ralvitix.live.dialogfragment.LockDlgFragment;
import com.ralvitix.live.fragment.MyFragment;
import com.ralvitix.live.helper.SharedPreferenceHelper;

public class ParentalControlFragment extends MyFragment {

    Button btn_lock;
    LockDlgFragment lockDlgFragment;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Holds the PIN entered at step 1 until step 2 checks it. It stays empty until step 1 runs.
     */
    String changed_pin = "";


    public ParentalControlFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent, container, false);

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        btn_lock = view.findViewById(R.id.btn_lock);
        // A click always starts the chain at step 0, so the current PIN must be given before any
        // change.
        btn_lock.setOnClickListener(v -> {
            showLockDlgFragment(getString(R.string.enter_parental_password), 0);
        });

        return view;
    }

    private void showLockDlgFragment(String desc, final int order){

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Any dialog still registered under the same tag is removed in this transaction before the
        // new dialog is shown, so stacked calls do not pile up dialogs.
        Fragment prev = fm.findFragmentByTag("fragment_alert");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
        }
        // The field always points at the newest dialog, and the callbacks below dismiss it through
        // that field before opening the next one.
        lockDlgFragment = LockDlgFragment.newInstance(desc);
        lockDlgFragment.setPinChangedListener(new_pin -> {
            switch(order){
                case 0:
                    // The current PIN is compared without regard to case. A wrong entry reopens
                    // step 0 and shows an error toast.
                    if (!new_pin.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())) {
                        lockDlgFragment.dismiss();
                        showLockDlgFragment(getString(R.string.enter_parental_password), 0);
                        Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        lockDlgFragment.dismiss();
                        showLockDlgFragment(getString(R.string.enter_new_password), 1);
                    }
                    break;
                case 1:
                    // The entry is only remembered here. Nothing is saved until step 2 confirms
                    // it.
                    changed_pin = new_pin;
                    lockDlgFragment.dismiss();
                    showLockDlgFragment(getString(R.string.confirm_password), 2);
                    break;
                case 2:
                    // This comparison is case-sensitive, unlike step 0. For example, "12ab"
                    // followed by "12AB" fails and step 2 is asked again, while the PIN from step
                    // 1 is kept.
                    if (changed_pin.equals(new_pin)){
                        lockDlgFragment.dismiss();
                        // This is the only place the stored PIN changes, and the chain ends here
                        // because no further dialog is opened.
                        sharedPreferenceHelper.setSharedPreferencePinCode(new_pin);
                        Toast.makeText(getContext(), getString(R.string.pin_updated), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        lockDlgFragment.dismiss();
                        showLockDlgFragment(getString(R.string.confirm_password), 2);
                        Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
                    }

                    break;
                default:
                    break;
            }

        });
        lockDlgFragment.show(fm, "fragment_alert");
    }

    @Override
    public boolean myOnKeyDown(@NonNull KeyEvent event) {
        return false;
    }
}
