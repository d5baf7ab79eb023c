/*
 * Full-screen dialog that re-queries GetRealmModels on every text change and shows each match as
 * "number name" in a one-column grid. The category travels as JSON in the arguments. The click
 * listener lives only in a field that the caller sets through setSearchItemClickListener.
 */
package com.ralvitix.live.dialogfragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.ralvitix.live.R;
import com.ralvitix.live.adapter.LanguageRecyclerAdapter;
import com.ralvitix.live.apps.GetRealmModels;
import com.ralvitix.live.apps.LiveVerticalGridView;
import com.ralvitix.live.models.CategoryModel;
import com.ralvitix.live.models.LiveChannelWithEpgModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the category's channels whose name holds the typed text; a click reports the position in
 * that same list and the text.
 */
public class SearchDlgFragment extends DialogFragment {

    public interface SearchItemClickListener {
        void onSearchItemClick(int position, String key);
    }

    /**
     * Not kept in the arguments, so after the fragment is recreated it is null until set again,
     * and clicks do nothing.
     */
    private SearchItemClickListener listener;
    private CategoryModel category;
    private EditText et_search;
    private LiveVerticalGridView channel_list;

    public static SearchDlgFragment newInstance(CategoryModel category, int type) {
        SearchDlgFragment fragment = new SearchDlgFragment();
        Bundle args = new Bundle();
        // Stored as JSON in the arguments so the category survives fragment recreation.
        args.putString("category", new Gson().toJson(category));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        // requireArguments throws if the fragment was built without arguments, as any route other
        // than newInstance leaves it.
        category = new Gson().fromJson(requireArguments().getString("category"), CategoryModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        et_search = view.findViewById(R.id.et_search);
        channel_list = view.findViewById(R.id.channel_list);
        // One column, so the grid reads as a list.
        channel_list.setNumColumns(1);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every keystroke, deletions included, and rebuilds the list from the
                // store each time.
                showChannels(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The empty key lists the whole category before anything is typed.
        showChannels("");
        return view;
    }

    private void showChannels(String key) {
        List<String> names = new ArrayList<>();
        for (LiveChannelWithEpgModel channel : GetRealmModels.getLiveChannelByCategory(getContext(), category.getId(), key)) {
            names.add(channel.getLiveTVModel().getNum() + " " + channel.getLiveTVModel().getName());
        }
        // A new adapter is built each time and captures this key, so a click reports the text its
        // list was built from. The position indexes the list that getLiveChannelByCategory returns
        // for this category and key, so the caller can rebuild that list to find the channel.
        channel_list.setAdapter(new LanguageRecyclerAdapter(names, -1, position -> {
            if (listener != null) listener.onSearchItemClick(position, key);
            return null;
        }));
    }

    public void setSearchItemClickListener(SearchItemClickListener listener) {
        this.listener = listener;
    }
}
