/*
 * Shows five on-screen-display durations in a one-column list, using the same adapter as the
 * language screen, and starts the list from the saved duration index. When the user picks a row,
 * only that index is stored. Nothing else is applied right away, so whatever reads the preference
 * picks up the change later. The selection listener marks one row view at a time.
 */
package com.ralvitix.live.fragment.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.R;
import com.ralvitix.live.adapter.LanguageRecyclerAdapter;
import com.ralvitix.live.apps.LiveVerticalGridView;
import com.ralvitix.live.fragment.MyFragment;
import com.ralvitix.live.helper.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class OsdTimeFragment extends MyFragment {
    LiveVerticalGridView osd_list;
    List<String> osd_data;
    LanguageRecyclerAdapter adapter;
    int osd_position;
    SharedPreferenceHelper sharedPreferenceHelper;

    public OsdTimeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_osd_time, container, false);
        osd_list = view.findViewById(R.id.osd_list);

        // Each entry's position is the value written to the preference, so index 0 is the
        // five-second entry and index 4 is the twenty-five-second entry. Changing the order
        // changes what already-saved values mean.
        osd_data = new ArrayList<>();
        osd_data.add(getString(R.string.five_second));
        osd_data.add(getString(R.string.ten_second));
        osd_data.add(getString(R.string.fifteen_second));
        osd_data.add(getString(R.string.twenty_second));
        osd_data.add(getString(R.string.twenty_five_second));
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // If the saved value falls outside 0 to 4, it would not match any row here. Whatever
        // marking happens then is decided inside the adapter.
        osd_position = sharedPreferenceHelper.getSharedPreferenceOsdPosition();

        adapter = new LanguageRecyclerAdapter(osd_data, osd_position, new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer position) {
                // Only the index is persisted. Unlike the language screen, no follow-up call
                // applies the change.
                sharedPreferenceHelper.setSharedPreferenceOsdPosition(position);
                return null;
            }
        });
        osd_list.setAdapter(adapter);
        // Focus starts on the first row, not on the saved duration.
        osd_list.setSelectedPosition(0);
        osd_list.setNumColumns(1);
        osd_list.setPreserveFocusAfterLayout(true);
        // A one-element array lets the listener below swap the remembered row while the captured
        // local stays final.
        final View[] previousSelectedView = {null};
        osd_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // The previously marked row is unselected first, so only one row carries the
                // selected state.
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });
        return view;
    }

    /**
     * Always returns false, leaving every key to the hosting settings screen.
     */
    @Override
    public boolean myOnKeyDown(@NonNull KeyEvent event) {
        return false;
    }
}
