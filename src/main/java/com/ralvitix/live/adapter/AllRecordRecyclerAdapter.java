/*
 * Shows recordings grouped by date. Each outer row has a date label and a nested one-column grid,
 * built from that group's RecordingModel list with its own RecordRecyclerAdapter. Clicks inside a
 * nested grid go to the single four-argument listener together with the outer row's position, so
 * the caller learns both the date group and the recording. Each nested grid tracks its own
 * selected child view. Its width comes from the screen width and its height from the number of
 * recordings.
 */
package com.ralvitix.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.R;
import com.ralvitix.live.apps.FatCatTVApp;
import com.ralvitix.live.apps.LiveVerticalGridView;
import com.ralvitix.live.models.AllRecordingModel;
import com.ralvitix.live.models.RecordingModel;
import com.ralvitix.live.utils.Utils;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

// class will hold data of a date row and inflate it with item_record_date.xml
public class AllRecordRecyclerAdapter extends RecyclerView.Adapter<AllRecordRecyclerAdapter.AllRecordingViewHolder> {
    /**
     * Passed unchanged to every nested RecordRecyclerAdapter built in onBindViewHolder.
     */
    boolean is_schedule = false;
    Context context;
    Function4<RecordingModel, Integer, Integer, Integer, Unit> clickFunctionListener;
    private List<AllRecordingModel> allRecordingModelList;
    /**
     * Overwritten on each bind, so it only holds the list of the row bound most recently.
     */
    private List<RecordingModel> recordingModels;

    // Constructor of the class
    public AllRecordRecyclerAdapter(Context context, List<AllRecordingModel> allRecordingModels, boolean is_schedule, Function4<RecordingModel, Integer, Integer, Integer, Unit> clickFunctionListener) {
        this.context = context;
        this.allRecordingModelList = allRecordingModels;
        this.clickFunctionListener = clickFunctionListener;
        this.is_schedule = is_schedule;
    }

    // View Holder class which
    // extends RecyclerView.ViewHolder
    public class AllRecordingViewHolder extends RecyclerView.ViewHolder {

        // Text View
        TextView txt_date;

        // Recycler View
        LiveVerticalGridView recording_list;

        public AllRecordingViewHolder(View itemView) {
            super(itemView);
            txt_date = itemView.findViewById(R.id.txt_date);
            recording_list = itemView.findViewById(R.id.record_list);
        }
    }

    @Override
    public AllRecordingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_date, parent, false);
        return new AllRecordingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AllRecordingViewHolder holder, int position) {

        // Create an instance
        AllRecordingModel item = allRecordingModelList.get(position);

        // For the date text in
        // item_record_date.xml
        holder.txt_date.setText(item.getName());

        recordingModels = allRecordingModelList.get(position).getRecordingModels();
        // Create an instance of RecordRecyclerAdapter
        RecordRecyclerAdapter recordingRecyclerAdapter = new RecordRecyclerAdapter(context, recordingModels, is_schedule, (recordingModel, recordPosition, action) -> {
            clickFunctionListener.invoke(recordingModel,position, recordPosition, action);
            return null;
        });

        // Set the adapter
        holder.recording_list.setAdapter(recordingRecyclerAdapter);
        holder.recording_list.setNumColumns(1);
        holder.recording_list.setPreserveFocusAfterLayout(true);
        // A one-slot array, so the anonymous listener below can replace the view it remembers.
        // Each bound row gets its own slot, so selection is tracked per date group.
        final View[] previousSelectedView = {null};

        holder.recording_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // The old view is cleared first, so at most one recording per date row stays in
                // the selected state.
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                // The cast holds because the inner list's adapter is always a
                // RecordRecyclerAdapter. A list left with no selection reports a null child.
                if (child != null) {
                    previousSelectedView[0] = ((RecordRecyclerAdapter.RecordViewHolder) child).itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });

        // Half the screen width less 50 pixels; for example, a width of 1920 gives 960 - 50 = 910.
        int recycler_width = (int) ((1f * FatCatTVApp.SCREEN_WIDTH) / 2 - 50);
        ViewGroup.LayoutParams pr = holder.recording_list.getLayoutParams();
        pr.width = recycler_width;
        // Each recording gets 70dp of height before conversion to pixels, so three recordings give
        // a 210dp list.
        pr.height = Utils.dp2px(context, recordingModels.size() * 70);
        holder.recording_list.setLayoutParams(pr);



    }

    /**
     * Replaces the whole outer list and redraws every date row. Because binding builds a new
     * nested adapter, this also rebuilds each nested grid.
     */
    public void setDatas(List<AllRecordingModel> datas) {
        this.allRecordingModelList = datas;
        notifyDataSetChanged();
    }
    // This method returns the number
    // of items present in the list
    @Override
    public int getItemCount() {
        return allRecordingModelList.size();
    }
}
