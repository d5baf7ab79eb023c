/*
 * Shows a full-screen single-column list of the recording options from Utils.getRecordingOption
 * and reports the clicked option's index to a listener, then closes itself. The listener runs
 * before dismiss, so the dialog is still showing when it is called. It must be set before any
 * click, because it is not checked for null.
 */
package com.ralvitix.live.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.R;
import com.ralvitix.live.adapter.LanguageRecyclerAdapter;
import com.ralvitix.live.apps.LiveVerticalGridView;
import com.ralvitix.live.utils.Utils;

import java.util.List;

public class RecordOptionDlgFragment extends DialogFragment {
    LiveVerticalGridView option_list;
    List<String> record_option;
    LanguageRecyclerAdapter adapter;
    SelectItemClickListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot returns the inflated layout unattached, leaving it to the
        // fragment to add.
        View view = inflater.inflate(R.layout.fragment_record_option, container, false);
        option_list = view.findViewById(R.id.option_list);
        record_option = Utils.getRecordingOption(getContext());
        // The callback's index follows the order of record_option; for example, the first option
        // gives 0. The callback returns null to satisfy its return type.
        adapter = new LanguageRecyclerAdapter(record_option, -1, typePos -> {
            listener.onItemClick(typePos);
            dismiss();
            return null;
        });
        option_list.setAdapter(adapter);
        // Focus starts on the first option, and the grid keeps focus on its item across relayouts.
        option_list.setSelectedPosition(0);
        option_list.setNumColumns(1);
        option_list.setPreserveFocusAfterLayout(true);
        // The one-element array holds the last highlighted row for the anonymous listener. Each
        // selection clears that row and marks the new one, so at most one row is marked selected.
        final View[] previousSelectedView = {null};
        option_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if(previousSelectedView[0] != null){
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

    public void setSelectItemClickListener(SelectItemClickListener selectItemClickListener){

        listener = selectItemClickListener;
    }

    public interface SelectItemClickListener{
        void onItemClick(int pos);

    }
}
