/*
 * A settings screen that offers Off and On rows and saves the clicked row's index as the
 * auto-start position through SharedPreferenceHelper. On creation the saved index is read back to
 * mark the current choice in LanguageRecyclerAdapter. A selection listener keeps the focused row
 * marked as selected.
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

public class AutoStartFragment extends MyFragment {
    LiveVerticalGridView  auto_list;
    LanguageRecyclerAdapter adapter;
    List<String > auto_data;
    SharedPreferenceHelper sharedPreferenceHelper;
    int position=0;

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_start,container,false);
        auto_list=view.findViewById(R.id.auto_list);
        auto_data =new ArrayList<>();
        // Row order fixes the stored value: index 0 is Off and index 1 is On.
        auto_data.add(getString(R.string.off));
        auto_data.add(getString(R.string.on));
        sharedPreferenceHelper=new SharedPreferenceHelper(getContext());
        position=sharedPreferenceHelper.getSharedPreferenceAutoPosition();
        // The click callback's position is the clicked row. It is saved at once, and the position
        // field is not updated.
        adapter=new LanguageRecyclerAdapter(auto_data,position,position -> {
            sharedPreferenceHelper.setSharedPreferenceAutoPosition(position);
            return null;
        });
        auto_list.setAdapter(adapter);
        // Focus starts on row 0 whatever the saved choice is.
        auto_list.setSelectedPosition(0);
        auto_list.setNumColumns(1);
        auto_list.setPreserveFocusAfterLayout(true);
        // Holds the last selected row so the listener can clear it when focus moves, leaving only
        // one row marked.
        final View[] previousSelectedView = {null};
        auto_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if(previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                if(child != null) {
                    previousSelectedView[0]=child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });
        return view;
    }
}
