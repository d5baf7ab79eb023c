/*
 * Lets the user choose which live categories stay visible, saving the ids of unchecked ones as
 * hidden. It reads the stored categories and the saved hidden ids, then shows one check box per
 * category after the first three. On each toggle it updates the hidden list, hands it to
 * Constants.getLiveFilter and writes it back to preferences.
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
import com.ralvitix.live.adapter.HideCategoryRecyclerAdapter;
import com.ralvitix.live.apps.Constants;
import com.ralvitix.live.apps.LiveVerticalGridView;
import com.ralvitix.live.fragment.MyFragment;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.CategoryModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HideLiveCategoryFragment extends MyFragment {
    SharedPreferenceHelper sharedPreferenceHelper;
    LiveVerticalGridView category_list;
    String category_names[];
    String category_ids[];
    boolean checkedItems[];
    /**
     * Hidden category ids. onCreateView replaces this with the saved list, and it is written back
     * to preferences after each toggle.
     */
    List<String> selectedIds=new ArrayList<>();
    HideCategoryRecyclerAdapter adapter;

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hide_live,container,false);
        category_list=view.findViewById(R.id.category_list);
        sharedPreferenceHelper=new SharedPreferenceHelper(getContext());
        selectedIds=sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory();
        // The first three stored categories are never listed, and row i is stored category i+3.
        // For example, 10 stored categories give 7 rows from indices 3 to 9. Fewer than 3 stored
        // categories give no rows.
        category_names=new String[Math.max(0, sharedPreferenceHelper.getSharedPreferenceLiveCategory().size()-3)];
        category_ids=new String[Math.max(0, sharedPreferenceHelper.getSharedPreferenceLiveCategory().size()-3)];
        checkedItems=new boolean[category_names.length];
        for (int i=0;i<sharedPreferenceHelper.getSharedPreferenceLiveCategory().size()-3;i++){
            CategoryModel categoryModel=sharedPreferenceHelper.getSharedPreferenceLiveCategory().get(i+3);
            category_names[i]=categoryModel.getName();
            category_ids[i]=categoryModel.getId();
            // Checked means visible, so a row starts checked unless its id is saved as hidden.
            checkedItems[i]=!selectedIds.contains(categoryModel.getId());
        }
        adapter = new HideCategoryRecyclerAdapter(category_names, checkedItems, (position, is_checked) -> {
            // Unchecking hides the category by adding its id once. Checking shows it again by
            // removing every copy of the id.
            if (!is_checked){
                if(!selectedIds.contains(category_ids[position])) {
                    selectedIds.add(category_ids[position]);
                }
            }else {
                if(selectedIds.contains(category_ids[position])) {
                    selectedIds.removeAll(Collections.singletonList(category_ids[position]));
                }
            }
            // Runs on every toggle with the full hidden list, before the list is saved.
            Constants.getLiveFilter(selectedIds);

            // Each toggle is saved at once, so leaving the screen needs no extra save step.
            sharedPreferenceHelper.setSharedPreferenceInvisibleLiveCategory(selectedIds);
            return null;
        });
        category_list.setAdapter(adapter);
        category_list.setSelectedPosition(0);
        category_list.setNumColumns(1);
        category_list.setPreserveFocusAfterLayout(true);
        // Remembers the last selected row so that moving focus clears it before the new one is
        // marked.
        final View[] previousSelectedView = {null};
        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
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
