/*
 * Binds channels, each paired with its programme-guide entries, into focusable rows showing logo,
 * number, name and the programme airing now. Focusing a row reports it to the caller's
 * three-argument callback with false. Clicking reports it with true and moves a single check mark
 * to that row by rebinding the old and new positions. The constructor hooks an endless-scroll
 * listener onto the grid that forwards page requests to whatever OnLoadMoreListener was set, so
 * that listener must be set before the user scrolls to the end. Further pages come back through
 * setChannelData, which first strips null rows and then either appends or replaces.
 */
package com.ralvitix.live.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.R;
import com.ralvitix.live.apps.LiveVerticalGridView;
import com.ralvitix.live.listener.EndlessRecyclerOnScrollListener;
import com.ralvitix.live.models.EPGChannel;
import com.ralvitix.live.models.LiveChannelWithEpgModel;
import com.ralvitix.live.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class ManualChannelRecyclerAdapter extends RecyclerView.Adapter<ManualChannelRecyclerAdapter.ManualChannelHolder> {
    /**
     * Holds the caller's own list object until a non-append setChannels call swaps in a private
     * copy; appends mutate whichever list is currently held.
     */
    private List<LiveChannelWithEpgModel> channelWithEpgModelList ;
    private Function3<LiveChannelWithEpgModel,Integer,Boolean,Unit> clickListenerFunction;
    Context context;
    boolean is_disable =false;
    int disabled_pos = -1;
    /**
     * new_pos is the row carrying the check mark and starts at 0, so the first row shows it before
     * any click; old_pos is the previously checked row.
     */
    int old_pos = -1;
    int new_pos = 0;

    private boolean loading=false;
    private OnLoadMoreListener onLoadMoreListener;

    public class ManualChannelHolder extends RecyclerView.ViewHolder {
        TextView channel_num,channel_name,txt_program;
        ImageView channel_image;
        ImageView fav_image,catch_image,image_check;
        View top_view;
        View bottom_view;
        public ManualChannelHolder(View itemView) {
            super(itemView);
            channel_num = itemView.findViewById(R.id.channel_num);
            channel_name = itemView.findViewById(R.id.channel_name);
            txt_program = itemView.findViewById(R.id.txt_program);
            channel_image = itemView.findViewById(R.id.channel_image);
            catch_image = itemView.findViewById(R.id.catch_image);
            fav_image = itemView.findViewById(R.id.fav_image);
            image_check = itemView.findViewById(R.id.image_check);

            top_view = itemView.findViewById(R.id.top_view);
            bottom_view = itemView.findViewById(R.id.bottom_view);
        }
    }

    public ManualChannelRecyclerAdapter(Context context, List<LiveChannelWithEpgModel> channelWithEpgModel, LiveVerticalGridView liveVerticalGridView, Function3<LiveChannelWithEpgModel, Integer, Boolean, Unit> clickListenerFunction) {
        this.context = context;
        this.channelWithEpgModelList = channelWithEpgModel;
        this.clickListenerFunction = clickListenerFunction;
        lastItemViewDetector(liveVerticalGridView);
    }

    @NonNull
    @Override
    public ManualChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manual_channel, parent, false);
        return new ManualChannelHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ManualChannelHolder holder, @SuppressLint("RecyclerView") final int position) {

        final LiveChannelWithEpgModel channelVideosModel = channelWithEpgModelList.get(position);
        final EPGChannel channel = channelVideosModel.getLiveTVModel();

        // A missing or empty icon URL falls back to the bundled logo, which is also the
        // placeholder and error image, so a recycled row shows that logo while loading and after a
        // failed download.
        if(channel.getStream_icon()!=null && !channel.getStream_icon().isEmpty()){
            Picasso.get().load(channel.getStream_icon()).error(R.drawable.logo_mm).placeholder(R.drawable.logo_mm).into(holder.channel_image);
        }
        else{
            Picasso.get().load(R.drawable.logo_mm).error(R.drawable.logo_mm).placeholder(R.drawable.logo_mm).into(holder.channel_image);
        }

        holder.channel_name.setText(channel.getName());
        holder.channel_num.setText(channel.getNum()+"");
        // The default text is set first so a recycled row never keeps an earlier channel's
        // programme when this channel has no guide data.
        holder.txt_program.setText(R.string.no_information);
        if(channelVideosModel.getEpg_list()!=null && channelVideosModel.getEpg_list().size() > 0) {
            // findNowEvent returns an index into the guide list, with -1 meaning nothing airs now,
            // which falls back to the no-information text.
            int pos = Utils.findNowEvent(context,channelVideosModel.getEpg_list());
            if(pos!=-1){
                holder.txt_program.setText(channelVideosModel.getEpg_list().get(pos).getProgramme_title());
            }else{
                holder.txt_program.setText(R.string.no_information);
            }
        }

        holder.catch_image.setVisibility(View.GONE);
        holder.fav_image.setVisibility(View.GONE);

        // The lambda keeps the model and position captured at this bind. The background is
        // transparent in both states, so focus is shown only by the top and bottom bars.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                clickListenerFunction.invoke(channelVideosModel,position,false);
                holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                holder.top_view.setVisibility(View.VISIBLE);
                holder.bottom_view.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                holder.top_view.setVisibility(View.GONE);
                holder.bottom_view.setVisibility(View.GONE);
            }
        });

        holder.itemView.setOnClickListener(v -> {
            clickListenerFunction.invoke(channelVideosModel,position,true);
            // Example: with the check on row 0, clicking row 3 sets old_pos to 0 and new_pos to 3,
            // and rebinding both hides the mark on 0 and shows it on 3; clicking the checked row
            // rebinds it twice and keeps the mark.
            old_pos = new_pos;
            new_pos = position;
            notifyItemChanged(old_pos);
            notifyItemChanged(new_pos);

        });


        if (position == new_pos)
            holder.image_check.setVisibility(View.VISIBLE);
        else
            holder.image_check.setVisibility(View.GONE);

    }


    @Override
    public int getItemCount() {
        return channelWithEpgModelList == null ? 0 : channelWithEpgModelList.size();
    }

    /**
     * posStart is read after setLoaded has removed null rows, so in append mode the inserted range
     * starts at the old end: 20 rows plus a page of 10 gives inserted positions 20 to 29.
     */
    public void setChannelData(List<LiveChannelWithEpgModel> list,boolean is_load_mode) {
        setLoaded();
        int posStart = getItemCount();
        int itemCount = list.size();


        setChannels(list,is_load_mode);
        notifyItemRangeInserted(posStart, itemCount);
    }

    private void setChannels(List<LiveChannelWithEpgModel> channels, boolean is_load_mode) {
        if(is_load_mode) {
            channelWithEpgModelList.addAll(channels);
        }
        else{
            // Replacing copies the incoming list, so later changes to the caller's list do not
            // reach the adapter.
            this.channelWithEpgModelList = new ArrayList<>(channels);
        }

        notifyDataSetChanged();
    }

    private void lastItemViewDetector(LiveVerticalGridView verticalGridView) {
        // The instanceof test is false only when the grid has no layout manager, in which case no
        // load-more listener is added.
        if (verticalGridView.getLayoutManager() instanceof RecyclerView.LayoutManager) {
            verticalGridView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadMore(int current_page) {
                    // Forwards to the listener given to setOnLoadMoreListener; current_page is
                    // supplied by EndlessRecyclerOnScrollListener.
                    onLoadMoreListener.onLoadMore(current_page);
                }
            });
        }
    }

    public void setFocusDisable(int pos,boolean flag){
        disabled_pos = pos;
        is_disable = flag;
        notifyItemChanged(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Clears the loading flag and drops null entries one at a time, notifying each removal.
     */
    public void setLoaded() {
        loading = false;
        // The bound is re-read on every pass, so it shrinks as rows are removed. For A, null,
        // null, B, index 1 is removed twice and the loop then keeps B at index 1.
        for (int i = 0; i < getItemCount(); i++) {
            if (channelWithEpgModelList.get(i) == null) {
                channelWithEpgModelList.remove(i);
                notifyItemRemoved(i);
                // The next entry has moved into this index.
                i--;
            }
        }
    }

}
