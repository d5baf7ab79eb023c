/*
 * Shows channels with their logo, number, name, the programme airing now, and archive and
 * favourite icons, and appends more channels as the grid scrolls to its end. Focus and clicks go
 * to one callback, with false for focus and true for a click. A click also moves selected_pos,
 * which colors that row's name. setFocusDisable can dim one row until some row gains focus again.
 * The endless-scroll listener is attached in the constructor, and each page request goes to the
 * OnLoadMoreListener set through setOnLoadMoreListener.
 */
package com.ralvitix.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public class ChannelNormalRecyclerAdapter extends RecyclerView.Adapter<ChannelNormalRecyclerAdapter.ChannelHolder> {

    Context context;
    /**
     * Together with disabled_pos, this dims one row; both must match at bind time for the darker
     * background to show.
     */
    boolean is_disable = false;
    int disabled_pos = -1;
    int selected_pos = -1;
    Function3<LiveChannelWithEpgModel, Integer, Boolean, Unit> clickListenerFunction;
    boolean loading = false;
    private List<LiveChannelWithEpgModel> channelWithEpgModelList;
    private OnLoadMoreListener onLoadMoreListener;


    public ChannelNormalRecyclerAdapter(Context context, List<LiveChannelWithEpgModel> channelWithEpgModels, LiveVerticalGridView liveVerticalGridView, Function3<LiveChannelWithEpgModel, Integer, Boolean, Unit> clickListenerFunction) {
        this.context = context;
        this.channelWithEpgModelList = channelWithEpgModels;
        this.clickListenerFunction = clickListenerFunction;
        lastItemViewDetector(liveVerticalGridView);
    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_channel_normal, viewGroup, false);
        return new ChannelHolder(v);
    }


    @Override
    public void onBindViewHolder(final ChannelHolder viewHolder, final int i) {
        final LiveChannelWithEpgModel liveChannelWithEpgModel = channelWithEpgModelList.get(i);

        final EPGChannel channelModel = liveChannelWithEpgModel.getLiveTVModel();
        // A missing or empty icon URL loads the bundled logo directly instead of passing an empty
        // path to Picasso.
        if (channelModel.getStream_icon() == null || channelModel.getStream_icon().isEmpty()) {
            Picasso.get().
                    load(R.drawable.logo_mm).
                    error(R.drawable.logo_mm).
                    placeholder(R.drawable.logo_mm).//temp image while loading
                            into(viewHolder.channel_image);
        } else {
            Picasso.get().
                    load(channelModel.getStream_icon()).
                    error(R.drawable.logo_mm).
                    placeholder(R.drawable.logo_mm).//temp image while loading
                            into(viewHolder.channel_image);
        }
        viewHolder.channel_name.setText(channelModel.getName());
        viewHolder.channel_num.setText("" + channelModel.getNum());
        // Set first, so a channel with no EPG entries shows the no-information text and a recycled
        // row never keeps an old title.
        viewHolder.txt_program.setText(R.string.no_information);
        if (liveChannelWithEpgModel.getEpg_list() != null && liveChannelWithEpgModel.getEpg_list().size() > 0) {
            // A result of -1 is treated as no current programme, and the no-information text
            // stays.
            int position = Utils.findNowEvent(context, liveChannelWithEpgModel.getEpg_list());
            if (position != -1) {
                viewHolder.txt_program.setText(liveChannelWithEpgModel.getEpg_list().get(position).getProgramme_title());
            } else {
                viewHolder.txt_program.setText(R.string.no_information);
            }

        }
        // Only a value of exactly 1 shows the archive icon; any other value hides it.
        if (channelModel.getTv_archive() == 1) {
            viewHolder.catch_image.setVisibility(View.VISIBLE);
        } else {
            viewHolder.catch_image.setVisibility(View.GONE);
        }

        if (channelModel.isIs_favorite()) {
            viewHolder.fav_image.setVisibility(View.VISIBLE);
        } else {
            viewHolder.fav_image.setVisibility(View.GONE);
        }
        viewHolder.itemView.setOnFocusChangeListener((v, hasFocus) -> setBackgroundColor(viewHolder, i, hasFocus));
        // A click moves the selection mark and redraws the old and new rows before the callback
        // runs with true.
        viewHolder.itemView.setOnClickListener(v -> {
            int prev_pos = selected_pos;
            selected_pos = i;
            if (prev_pos != -1)
                notifyItemChanged(prev_pos);
            notifyItemChanged(selected_pos);
            clickListenerFunction.invoke(liveChannelWithEpgModel, i, true);
        });

        setBackgroundColor(viewHolder, i, viewHolder.itemView.isFocused());
    }

    private void setBackgroundColor(ChannelHolder viewHolder, int i, boolean hasFocus) {
        LiveChannelWithEpgModel channelModel = channelWithEpgModelList.get(i);
        // Any row gaining focus clears the dimmed row, so that row loses its dark background the
        // next time it is redrawn.
        if (hasFocus) {
            is_disable = false;
            disabled_pos = -1;
            clickListenerFunction.invoke(channelModel, i, false);
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            viewHolder.channel_num.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.channel_name.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.txt_program.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.top_view.setVisibility(View.VISIBLE);
            viewHolder.bottom_view.setVisibility(View.VISIBLE);
            viewHolder.channel_name.setSelected(true);
        } else {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            viewHolder.channel_num.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.channel_name.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.txt_program.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.top_view.setVisibility(View.GONE);
            viewHolder.bottom_view.setVisibility(View.GONE);


        }
        // Applied after the focus branch, so the selected name color overrides the one set above,
        // and setSelected(true) also reaches unfocused selected rows.
        if (i == selected_pos) {

            viewHolder.channel_name.setTextColor(Color.parseColor("#028BF8"));
            viewHolder.channel_name.setSelected(true);

        }

        // Checked last, so the dimmed background replaces the one set above, whether or not the
        // row is selected.
        if (i == disabled_pos && is_disable) {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#2e2f2f"));
        }
    }

    @Override
    public int getItemCount() {
        return channelWithEpgModelList.size();
    }

    /**
     * Without load more, the selection mark is cleared and the list is replaced; with it, rows are
     * appended. For example, with 20 rows loaded, a page of 10 gives position 20 and itemCount 10,
     * so rows 20 to 29 are the inserted range.
     */
    public void setChannelData(List<LiveChannelWithEpgModel> channelWithEpgModels, boolean is_load_more) {
        if (!is_load_more) {
            selected_pos = -1;
        }
        // Both values are read before setChannels changes the list; after that, getItemCount would
        // already include the new rows.
        final int position = getItemCount();
        final int itemCount = channelWithEpgModels.size();
        setChannels(channelWithEpgModels, is_load_more);
        notifyItemRangeInserted(position, itemCount);
    }

    private void setChannels(List<LiveChannelWithEpgModel> channelWithEpgModels, boolean is_load_more) {
        if (is_load_more) {
            channelWithEpgModelList.addAll(channelWithEpgModels);
        } else {
            // Copies the given list, so later appends modify this copy. Until the first
            // replacement, appends go into the list passed to the constructor.
            channelWithEpgModelList = new ArrayList<>(channelWithEpgModels);
        }
        notifyDataSetChanged();
    }


    private void lastItemViewDetector(LiveVerticalGridView liveVerticalGridView) {
        // The listener is attached whenever the grid has a layout manager. Each page it reports is
        // forwarded to onLoadMoreListener, which must be set before scrolling reaches the end.
        if (liveVerticalGridView.getLayoutManager() instanceof RecyclerView.LayoutManager) {
            liveVerticalGridView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadMore(int current_page) {
                    onLoadMoreListener.onLoadMore(current_page);
                }
            });
        }
    }

    /**
     * Marks pos as dimmed or not and redraws only that row. A row dimmed earlier is not redrawn
     * here, so it keeps its dark background until it is rebound.
     */
    public void setFocusDisable(int pos, boolean is_disabled) {
        this.disabled_pos = pos;
        this.is_disable = is_disabled;
        notifyItemChanged(pos);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The previously selected row and the given one are redrawn.
     */
    public void setSelectedItem(int position) {
        // A previous value of -1 means nothing was selected, so only the new row is redrawn.
        int prev_pos = selected_pos;

        selected_pos = position;
        if (prev_pos != -1)
            notifyItemChanged(prev_pos);
        notifyItemChanged(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    public class ChannelHolder extends RecyclerView.ViewHolder {
        TextView channel_num;
        TextView channel_name;
        TextView txt_program;
        ImageView channel_image;
        ImageView catch_image;
        ImageView fav_image;
        View top_view;
        View bottom_view;

        public ChannelHolder(View itemView) {
            super(itemView);
            channel_num = itemView.findViewById(R.id.channel_num);
            channel_name = itemView.findViewById(R.id.channel_name);
            txt_program = itemView.findViewById(R.id.txt_program);
            channel_image = itemView.findViewById(R.id.channel_image);
            catch_image = itemView.findViewById(R.id.catch_image);
            fav_image = itemView.findViewById(R.id.fav_image);
            top_view = itemView.findViewById(R.id.top_view);
            bottom_view = itemView.findViewById(R.id.bottom_view);
        }
    }
}
