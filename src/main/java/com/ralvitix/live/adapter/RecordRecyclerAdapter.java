/*
 * Lists recordings, each row showing programme, time with duration, channel name and channel logo,
 * plus play and delete buttons. Every action goes through one callback whose integer argument
 * tells the caller what happened: 0 for a play click, 1 for a delete click and 2 when either
 * button gains focus. The is_schedule flag hides the play button so those rows offer only delete.
 */
package com.ralvitix.live.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.R;
import com.ralvitix.live.models.RecordingModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class RecordRecyclerAdapter extends RecyclerView.Adapter<RecordRecyclerAdapter.RecordViewHolder> {
    List<RecordingModel> recordingModelList;
    Context context;
    Function3<RecordingModel,Integer,Integer,Unit> clickFunctionListener;
    /**
     * Set only in the constructor, so switching between scheduled and finished recordings needs a
     * new adapter.
     */
    boolean is_schedule = false;


    public class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView txt_program,txt_time,channel_name;
        ImageView channel_image;
        ImageButton btn_play,btn_delete;

        public RecordViewHolder(View itemView) {
            super(itemView);
            txt_program = itemView.findViewById(R.id.txt_program);
            txt_time = itemView.findViewById(R.id.txt_time);
            channel_image = itemView.findViewById(R.id.channel_image);
            channel_name = itemView.findViewById(R.id.channel_name);
            btn_play = itemView.findViewById(R.id.btn_play);
            btn_delete = itemView.findViewById(R.id.btn_delete);
        }
    }

    public RecordRecyclerAdapter(Context context, List<RecordingModel> recordingModelList,boolean is_schedule, Function3<RecordingModel, Integer, Integer, Unit> clickFunctionListener) {
        this.context = context;
        this.recordingModelList = recordingModelList;
        this.clickFunctionListener = clickFunctionListener;
        this.is_schedule = is_schedule;
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecordViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final RecordingModel recordingModel = recordingModelList.get(position);
        holder.txt_program.setText(recordingModel.getProgram());
        // Joins start time and minutes: time 21:00 and duration 45 give "21:00, 45min".
        holder.txt_time.setText(recordingModel.getTime() + ", " + recordingModel.getDuration() + "min");
        holder.channel_name.setText(recordingModel.getChannel_name());

        // A missing or empty logo URL loads the bundled logo directly; only the URL branch sets
        // placeholder and error images.
        if(recordingModel.getChannel_image()!=null && !recordingModel.getChannel_image().isEmpty()){
            Picasso.get().load(recordingModel.getChannel_image()).error(R.drawable.logo_mm).placeholder(R.drawable.logo_mm).into(holder.channel_image);
        }
        else{
            Picasso.get().load(R.drawable.logo_mm).into(holder.channel_image);
        }

        // A gone play button cannot take focus or clicks, so scheduled rows report only codes 1
        // and 2.
        if(is_schedule){
            holder.btn_play.setVisibility(View.GONE);
        }else{
            holder.btn_play.setVisibility(View.VISIBLE);
        }

        // Focus on either button paints the whole row solid and tints that button, and losing
        // focus restores the transparent row and white tint. The focus report uses code 2, which
        // the caller can tell apart from the click codes.
        holder.btn_play.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                clickFunctionListener.invoke(recordingModel,position,2);
                holder.itemView.setBackgroundColor(Color.parseColor("#2e2f2f"));
                holder.btn_play.setColorFilter(Color.parseColor("#D32F2F"));
            } else {
                holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                holder.btn_play.setColorFilter(Color.parseColor("#ffffff"));

            }
        });

        holder.btn_delete.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                clickFunctionListener.invoke(recordingModel,position,2);
                holder.itemView.setBackgroundColor(Color.parseColor("#2e2f2f"));
                holder.btn_delete.setColorFilter(Color.parseColor("#D32F2F"));
            } else {
                holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                holder.btn_delete.setColorFilter(Color.parseColor("#ffffff"));

            }
        });

        // The caller receives the model and position captured at this bind together with the
        // action code.
        holder.btn_play.setOnClickListener(view -> {
            clickFunctionListener.invoke(recordingModel,position,0);
        });
        holder.btn_delete.setOnClickListener(view -> {
            clickFunctionListener.invoke(recordingModel,position,1);
        });
    }

    @Override
    public int getItemCount() {
        return recordingModelList.size();
    }

}
