/*
 * Hosts the record section: a one-column menu of three entries that swaps the matching child
 * fragment into frame_layout. A menu click stores its position in frag_pos and replaces the child
 * fragment; the manual entry gets a fresh instance on each click. myOnKeyDown handles only key-up
 * events. It lets the menu pass focus right into the manual child, and otherwise forwards keys to
 * whichever child is visible.
 */
package com.ralvitix.live.fragment.record;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.R;
import com.ralvitix.live.adapter.RecordMenuRecyclerAdapter;
import com.ralvitix.live.apps.LiveVerticalGridView;
import com.ralvitix.live.fragment.MyFragment;

import java.util.ArrayList;
import java.util.List;

public class RecordFragment extends MyFragment {

    LiveVerticalGridView record_menu_list;
    List<String> record_menu_data;
    /**
     * Indexes line up with record_menu_data, so a menu position selects its fragment directly.
     */
    public List<MyFragment> fragmentList;
    RecordMenuRecyclerAdapter menuRecyclerAdapter;

    FrameLayout frameLayout;

    /**
     * Position of the last clicked menu entry. It starts at 0 to match the fragment shown first.
     */
    int frag_pos = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        record_menu_list = view.findViewById(R.id.record_menu_list);
        frameLayout = view.findViewById(R.id.frame_layout);
        fragmentList = new ArrayList<>();
        fragmentList.add(new RecordChildFragment());
        fragmentList.add(new ScheduleRecordFragment());
        fragmentList.add(new ManualRecordFragment());

        record_menu_data = new ArrayList<>();
        record_menu_data.add(getString(R.string.records));
        record_menu_data.add(getString(R.string.schedules));
        record_menu_data.add(getString(R.string.manual));
        menuRecyclerAdapter = new RecordMenuRecyclerAdapter(getContext(), record_menu_data, (s, position, is_clicked) -> {
            frag_pos = position;
            // Only the manual entry is rebuilt, so it starts fresh on every click, while the other
            // two instances are reused.
            if (position == 2) {
                fragmentList.set(2, new ManualRecordFragment());
            }
            changeFragment(fragmentList.get(position));
            return null;
        });
        record_menu_list.setAdapter(menuRecyclerAdapter);

        record_menu_list.setSelectedPosition(0);
        record_menu_list.setNumColumns(1);

        record_menu_list.setPreserveFocusAfterLayout(true);

        // A one-element array lets the anonymous listener replace the view, so that only the
        // current row stays in the selected state.
        View[] previousSelectedView = {null};

        record_menu_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });


        changeFragment(fragmentList.get(0));
        return view;
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (record_menu_list.hasFocus()) {
                // Pressing right from the menu marks the current entry selected. Only for the
                // manual entry is a visible child asked to take first focus; otherwise false lets
                // the caller handle the move.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    menuRecyclerAdapter.setSelected(frag_pos, true);
                    if (frag_pos == 2){
                        for (MyFragment fragment : fragmentList) {
                            if (fragment.isVisible()) {
                                if (fragment.setMyFirstFocus(true)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            } else {
                // The first visible child that returns true consumes the event.
                for (MyFragment fragment : fragmentList) {
                    if (fragment.isVisible()) {
                        if (fragment.myOnKeyDown(event)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void changeFragment(Fragment fragment) {
        // Each switch adds a back stack entry. It commits even after state has been saved, in
        // which case the change can be lost.
        getChildFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

}
