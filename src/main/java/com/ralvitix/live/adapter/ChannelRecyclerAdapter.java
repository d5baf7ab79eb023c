/*
 * Shows live TV channels in a scrolling grid, one row per channel with logo, number, name and
 * archive and favourite markers. Rows are bound from a list the adapter holds. Focusing a row
 * calls the host callback with false and clicking calls it with true, while selected_pos and
 * disabled_pos record which row is drawn as chosen or dimmed. setBackground applies focus,
 * selection and disabled states in that order, so each later state overrides the earlier ones.
 * Callers replace or append rows through setChannelData, and a scroll listener attached in the
 * constructor raises load-more pages.
 */
package com.ralvitix.live.adapter;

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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class ChannelRecyclerAdapter extends RecyclerView.Adapter<ChannelRecyclerAdapter.ChannelHolder> {

    /**
     * Row index drawn with the dark disabled background while is_disable is true; -1 means none.
     */
    int disabled_pos = -1;
    /**
     * Row index whose name is drawn blue as the chosen channel; -1 means none. It is kept when
     * pages are appended but reset when the list is replaced.
     */
    int selected_pos = -1;
    Context context;
    private List<LiveChannelWithEpgModel> channelWithEpgModelList;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Host callback that takes the row, its index and whether the event came from a click (true)
     * or a focus gain (false).
     */
    private Function3<LiveChannelWithEpgModel, Integer, Boolean, Unit> clickListenerFunction;
    boolean is_disable = false;

    public ChannelRecyclerAdapter(Context context, List<LiveChannelWithEpgModel> channelWithEpgModels, LiveVerticalGridView channel_recycler, Function3<LiveChannelWithEpgModel, Integer, Boolean, Unit> clickListenerFunction) {
        this.context = context;
        this.channelWithEpgModelList = channelWithEpgModels;
        this.clickListenerFunction = clickListenerFunction;
        // The scroll listener is hooked here, so the recycler must already have its layout manager
        // when the adapter is built.
        lastItemViewDetector(channel_recycler);
    }

    @NonNull
    @Override
    public ChannelHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return new ChannelHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_channel, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ChannelHolder viewHolder, final int i) {

        final LiveChannelWithEpgModel live_channel_epg = channelWithEpgModelList.get(i);
        final EPGChannel liveTVModel = live_channel_epg.getLiveTVModel();


        // A missing or empty icon URL loads the bundled logo instead, so a recycled row never
        // keeps another channel's image.
        if (liveTVModel.getStream_icon() != null && !liveTVModel.getStream_icon().isEmpty()) {
            Picasso.get()
                    .load(liveTVModel.getStream_icon())
                    .error(R.drawable.logo_mm)
                    .placeholder(R.drawable.logo_mm)
                    .into(viewHolder.channel_image);
        } else {
            Picasso.get()
                    .load(R.drawable.logo_mm)
                    .error(R.drawable.logo_mm)
                    .placeholder(R.drawable.logo_mm)
                    .into(viewHolder.channel_image);
        }
        viewHolder.channel_name.setText(liveTVModel.getName());
        viewHolder.channel_num.setText("" + liveTVModel.getNum());

        if (liveTVModel.getTv_archive() == 1) {
            viewHolder.catch_image.setVisibility(View.VISIBLE);
        } else {
            viewHolder.catch_image.setVisibility(View.GONE);
        }

        if (liveTVModel.isIs_favorite()) {
            viewHolder.fav_image.setVisibility(View.VISIBLE);
        } else {
            viewHolder.fav_image.setVisibility(View.GONE);
        }


        // The lambdas capture the bind-time index i. Rebinding after a notify call refreshes it,
        // and setBackground guards against an index past the end.
        viewHolder.itemView.setOnFocusChangeListener((v, hasFocus) -> setBackground(viewHolder, i, hasFocus));
        // Drawn once now so that a recycled view which is already focused shows the right state
        // without waiting for a focus change.
        setBackground(viewHolder, i, viewHolder.itemView.isFocused());

        viewHolder.itemView.setOnClickListener((View v) -> {
            // Example: with selected_pos 2, a click on row 5 sets it to 5 and rebinds rows 2 and
            // 5, clearing the old blue name before the callback runs.
            int previous = selected_pos;
            selected_pos = i;
            if (previous != -1) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(selected_pos);
            clickListenerFunction.invoke(live_channel_epg, i, true);
        });


    }

    /**
     * Redraws one row from its focus state, then lets selection and the disabled mark override the
     * colours. Gaining focus also reports the row to the host and ends the disabled state.
     */
    private void setBackground(@NonNull ChannelHolder viewHolder, int i, boolean hasFocus) {


        // Guards against a focus event that fires after rows were removed, when the captured index
        // no longer exists.
        if (i >= getItemCount()) {
            return;
        }

        final LiveChannelWithEpgModel live_channel_epg = channelWithEpgModelList.get(i);

        if (hasFocus) {
            // Any focus gain ends the disabled state set by setFocusDisable.
            is_disable = false;
            disabled_pos = -1;
            clickListenerFunction.invoke(live_channel_epg, i, false);

            viewHolder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            viewHolder.top_view.setVisibility(View.VISIBLE);
            viewHolder.bottom_view.setVisibility(View.VISIBLE);
            viewHolder.channel_num.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.channel_name.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.channel_name.setSelected(true);

        } else {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            viewHolder.top_view.setVisibility(View.GONE);
            viewHolder.bottom_view.setVisibility(View.GONE);
            viewHolder.channel_num.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.channel_name.setTextColor(Color.parseColor("#ffffff"));


        }

        // Checked after the focus colours, so the chosen row stays blue whether it is focused or
        // not.
        if (i == selected_pos) {
            viewHolder.channel_name.setTextColor(Color.parseColor("#028BF8"));
        }

        if (i == disabled_pos && is_disable) {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#2e2f2f"));
        }


    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return channelWithEpgModelList == null ? 0 : channelWithEpgModelList.size();
    }

    /**
     * With is_load_mode false the list is replaced and the selection cleared. With true the rows
     * are appended and selected_pos still points at the same row, because earlier indices do not
     * change.
     */
    public void setChannelData(List<LiveChannelWithEpgModel> channels, boolean is_load_mode) {
        if (!is_load_mode) {
            selected_pos = -1;
        }
        setChannels(channels, is_load_mode);
    }

    private void setChannels(List<LiveChannelWithEpgModel> channels, boolean is_load_mode) {
        if (is_load_mode) {
            // The incoming rows are copied in, so later changes to the caller's list do not change
            // the adapter's rows.
            this.channelWithEpgModelList.addAll(channels);
        } else {
            this.channelWithEpgModelList = new ArrayList<>(channels);
        }
        notifyDataSetChanged();
    }

    // Forwards end-of-list scroll events to the load-more listener
    private void lastItemViewDetector(LiveVerticalGridView recyclerView) {
        LiveVerticalGridView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // instanceof is false for a null layout manager, so no listener is added if none has been
        // set yet.
        if (layoutManager instanceof LiveVerticalGridView.LayoutManager) {
            recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadMore(int current_page) {
                    // Passes the page number computed by the scroll listener to whichever
                    // OnLoadMoreListener was set.
                    onLoadMoreListener.onLoadMore(current_page);
                }
            });
        }
    }

    /**
     * Marks one row as disabled and rebinds only that row. The mark lasts until any row gains
     * focus.
     */
    public void setFocusDisable(int position, boolean is_disable) {

        disabled_pos = position;
        this.is_disable = is_disable;
        notifyItemChanged(position);

    }

    public void setSelectedItem(int i) {
        // The previous row is rebound too, so its highlight is cleared.
        int previous = selected_pos;
        selected_pos = i;
        if (previous != -1) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(i);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    // Removes null placeholder entries from the list
    public void setLoaded() {

        // Example: [A, null, null, B] removes index 1 twice, stepping back each time, and leaves
        // [A, B]. The loop bound getItemCount() is read again as the list shrinks.
        for (int i = 0; i < getItemCount(); i++) {
            if (channelWithEpgModelList.get(i) == null) {
                channelWithEpgModelList.remove(i);
                notifyItemRemoved(i);
                // The next entry has moved into this index.
                i--;
            }
        }

    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page);
    }

    /**
     * Holds the row's views, looked up once per inflated layout so binding does not search the
     * view tree again.
     */
    public class ChannelHolder extends RecyclerView.ViewHolder {
        TextView channel_num;
        TextView channel_name;
        ImageView channel_image;
        ImageView catch_image;
        ImageView fav_image;
        View top_view, bottom_view;


        public ChannelHolder(@NonNull View itemView) {
            super(itemView);
            channel_num = itemView.findViewById(R.id.channel_num);
            channel_name = itemView.findViewById(R.id.channel_name);
            channel_image = itemView.findViewById(R.id.channel_image);
            catch_image = itemView.findViewById(R.id.catch_image);
            fav_image = itemView.findViewById(R.id.fav_image);
            top_view = itemView.findViewById(R.id.top_view);
            bottom_view = itemView.findViewById(R.id.bottom_view);

        }
    }


    @Override
    public long getItemId(int position) {
        // The id is the slot position, so it follows the index and not the channel.
        return position;
    }
}
