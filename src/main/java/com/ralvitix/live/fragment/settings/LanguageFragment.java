/*
 * Builds a one-column list of fourteen language names and hands it to the shared list adapter
 * together with the saved language index, so the adapter can mark the current choice. When the
 * user picks a row, the callback stores that index and then reapplies the locale to the hosting
 * activity. A selection listener keeps the selected state on exactly one row view as focus moves
 * through the list. Key events are never consumed here, so the settings screen that hosts this
 * fragment keeps control of them.
 */
package com.ralvitix.live.fragment.settings;

import android.os.Bundle;
import android.util.Log;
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
import com.ralvitix.live.apps.FatCatTVApp;
import com.ralvitix.live.apps.LiveVerticalGridView;
import com.ralvitix.live.fragment.MyFragment;
import com.ralvitix.live.helper.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class LanguageFragment extends MyFragment {
    LiveVerticalGridView language_list;
    List<String> language_data;
    LanguageRecyclerAdapter adapter;
    SharedPreferenceHelper sharedPreferenceHelper;
    int language_pos=0;
    public LanguageFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_language, container, false);
        language_list = view.findViewById(R.id.language_list);

        // The stored preference is an index into this list, so the order of entries is part of the
        // saved data: inserting or reordering a language would make an existing saved index name a
        // different language.
        language_data = new ArrayList<>();
        language_data.add(getString(R.string.arabic));
        language_data.add(getString(R.string.bulgarian));
        language_data.add(getString(R.string.dutch));
        language_data.add(getString(R.string.english));
        language_data.add(getString(R.string.french));
        language_data.add(getString(R.string.german));
        language_data.add(getString(R.string.greek));
        language_data.add(getString(R.string.hindi));
        language_data.add(getString(R.string.italian));
        language_data.add(getString(R.string.polish));
        language_data.add(getString(R.string.slovakian));
        language_data.add(getString(R.string.slovenian));
        language_data.add(getString(R.string.spanish));
        language_data.add(getString(R.string.turkish));

        Log.e("lang",language_data.toString());
        sharedPreferenceHelper=new SharedPreferenceHelper(getContext());

        // The saved index is handed to the adapter so the current choice is marked when the list
        // first appears.
        language_pos=sharedPreferenceHelper.getSharedPreferenceLanguagePosition();
        adapter=new LanguageRecyclerAdapter(language_data, language_pos, new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer position) {
                // The new index is saved before the locale call runs. requireActivity throws if
                // the fragment is no longer attached when the pick arrives.
                sharedPreferenceHelper.setSharedPreferenceLanguagePosition(position);
                FatCatTVApp.setLocale(requireActivity());
                return null;
            }
        });
        language_list.setAdapter(adapter);
        // Focus always starts on the first row, whichever language is saved.
        language_list.setSelectedPosition(0);
        language_list.setNumColumns(1);
        language_list.setPreserveFocusAfterLayout(true);
        // A one-element array holds the last selected row because the anonymous listener can only
        // capture effectively final locals, but it still needs to replace the value.
        final View[] previousSelectedView = {null};
        language_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // The old row is cleared before the new one is marked, so at most one row shows as
                // selected. For example, moving from row 2 to row 3 unselects row 2 and then
                // selects row 3.
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                // The child can be null when nothing is selected. In that case the previous row
                // stays unselected and no new row is marked.
                if (child != null) {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });
        return view;
    }

    /**
     * Returning false reports the key as unhandled, so the parent's key loop goes on to other
     * fragments or falls through.
     */
    @Override
    public boolean myOnKeyDown(@NonNull KeyEvent event) {
        return false;
    }
}
