/*
 * Base fragment whose key, first-focus and search hooks do nothing by default; both boolean hooks
 * return true.
 */
package com.ralvitix.live.fragment;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

public class MyFragment extends Fragment {

    public boolean myOnKeyDown(KeyEvent event) {
        return true;
    }

    public boolean setMyFirstFocus(boolean forceFocus) {
        return true;
    }

    public void doSearch() {
    }

}
