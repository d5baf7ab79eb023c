/*
 * Builds the TV program-guide rows: for each channel it fills a header (icon, name, favorite mark)
 * and a horizontal strip of program cards whose widths are proportional to their time inside a
 * fixed visible window. onBindViewHolder fills the header and then calls addProgramsToEPG. That
 * method filters and clips the channel's events to the window and fills the gaps with "no
 * information" placeholders. It passes each span to createEpgLayout, which builds one card and
 * wires its clicks, long presses, focus and fling gestures to the adapterInterface listener. The
 * window bounds, the selected row position and the selected event come in through the constructor
 * and are shared by every bind.
 */
package com.ralvitix.live.epg;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.R;
import com.ralvitix.live.apps.FatCatTVApp;
import com.ralvitix.live.models.EPGChannel;
import com.ralvitix.live.models.EPGEvent;
import com.ralvitix.live.models.LiveChannelWithEpgModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class EpgTVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Window bounds in milliseconds, since createEpgLayout divides durations by 3600000 to get
     * hours; events are kept only when they overlap the span from view_start_time to
     * view_end_time.
     */
    private final long view_end_time;
    private final long view_start_time;
    LayoutInflater inflater;
    Context mContext;
    List<LiveChannelWithEpgModel> mList;
    /**
     * May be null; every callback site checks it before calling.
     */
    adapterInterface listener;
    /**
     * Matched against cards by start and end time rather than by identity, because placeholder
     * events are rebuilt on every bind and so can still match.
     */
    EPGEvent currentSelectedEPGEvent;

    public EpgTVAdapter(Context context, List<LiveChannelWithEpgModel> items, long view_start_time, long view_end_time, EPGEvent epgEvent, int selChannelPosition, adapterInterface listener) {
        this.mContext = context;
        this.mList = items;
        this.view_start_time = view_start_time;
        this.view_end_time = view_end_time;
        this.listener = listener;
        this.currentSelectedEPGEvent = epgEvent;
        // Assigning the field declared further down is legal in Java; it selects the row whose
        // matching card takes focus on bind.
        this.selectedChannelPosition = selChannelPosition;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View currView = inflater.inflate(R.layout.layout_epg_cardview_tvos, parent, false);
        return new ChannelViewHolder(currView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Every holder comes from onCreateViewHolder as a ChannelViewHolder, so this cast holds for
        // all positions.
        ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
        final LiveChannelWithEpgModel liveChannelWithEpgModel = mList.get(position);

        // Rows whose channel model is null are not rebound at all.
        final EPGChannel liveTVModel = liveChannelWithEpgModel.getLiveTVModel();
        if (liveTVModel != null) {
            // If loading the icon throws, the catch loads the bundled logo instead, so the row
            // still shows an image.
            try {
                Picasso.get().load(liveTVModel.getStream_icon())
                        .placeholder(R.drawable.logo_mm)
                        .error(R.drawable.logo_mm)
                        .into(channelViewHolder.epg_channel_icon);
            } catch (Exception e) {
                Picasso.get().load(R.drawable.logo_mm)
                        .placeholder(R.drawable.logo_mm)
                        .error(R.drawable.logo_mm)
                        .into(channelViewHolder.epg_channel_icon);
            }

            channelViewHolder.text_channel_name.setText(liveTVModel.getName());
            isChannelRecordingRunning(liveTVModel, channelViewHolder);

            // Visibility is set in both branches because holders are recycled and would otherwise
            // keep the previous channel's state.
            if (liveTVModel.isIs_favorite()) {
                channelViewHolder.epg_img_fav.setVisibility(View.VISIBLE);
            } else {
                channelViewHolder.epg_img_fav.setVisibility(View.GONE);
            }

            // The lock icon is hidden for every channel.
            channelViewHolder.epg_img_lock.setVisibility(View.GONE);

            // Each row passes its own top and bottom views so focus on any of its cards can toggle
            // them.
            addProgramsToEPG(channelViewHolder.horizontal_relative_view, channelViewHolder.top_view, channelViewHolder.bottom_view, mContext, liveChannelWithEpgModel, view_start_time, view_end_time, position);
        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Lays out one row: filters the events, inserts placeholders before, between and after them,
     * and builds one card per span in time order.
     */
    public void addProgramsToEPG(LinearLayout linearLayout, View top_view, View bottom_view, Context context, final LiveChannelWithEpgModel channelWithEpgModel, long view_start_time, long view_end_time, final int currChannelPosition)
    {
        if(channelWithEpgModel!=null)
        {
            List<EPGEvent> list = channelWithEpgModel.getEpg_list();
            final EPGChannel channelModel = channelWithEpgModel.getLiveTVModel();

            List<EPGEvent> filteredList = new ArrayList<>();
            List<Long> startTimesList = new ArrayList<>();

            //remove previous cached views
            linearLayout.removeAllViews();

            //filter events from given list
            for(int i=0; i<list.size(); i++)
            {
                EPGEvent currentEvent = list.get(i);
                // Overlap test against the window: with a window of 10:00 to 12:00, an event from
                // 9:30 to 10:30 passes, while one from 12:00 to 13:00 fails because its start is
                // not before the window end.
                if((currentEvent.getEnd_time()) > view_start_time && (currentEvent.getStart_time()) < (view_end_time))
                {
                    // Events with a start time already seen are dropped, so the first one in list
                    // order wins.
                    if(!startTimesList.contains(currentEvent.getStart_time()))
                    {
                        filteredList.add(currentEvent);
                        startTimesList.add(currentEvent.getStart_time());
                    }
                }
            }

            //if list contains events...
            if(filteredList.size()>0)
            {
                // Gaps are computed against the previous filtered entry, so cards appear in the
                // list's own order.
                for(int i=0;i<filteredList.size();i++)
                {
                    EPGEvent epgEvent = filteredList.get(i);

                    long epg_start_time =  epgEvent.getStart_time();
                    long epg_end_time =  epgEvent.getEnd_time();

                    // Clipping keeps cards inside the window: an event from 9:30 to 10:30 with the
                    // window starting at 10:00 becomes a 10:00 to 10:30 card, half an hour wide.
                    if(epg_start_time < view_start_time)
                    {
                        epg_start_time = view_start_time;
                    }
                    if(epg_end_time > view_end_time)
                    {
                        epg_end_time = view_end_time;
                    }

                    if(i==0)
                    {
                        // The unclipped start is compared here, so a leading placeholder appears
                        // only when the first event begins after the window start.
                        if(epgEvent.getStart_time() > view_start_time)
                        {
                            //filling the empty space at start (before first event) with some text "no information"
                            createEpgLayout(linearLayout,top_view, bottom_view,context, channelModel, null, view_start_time, epgEvent.getStart_time(), currChannelPosition);
                        }

                        //adding first event
                        createEpgLayout(linearLayout, top_view, bottom_view,context, channelModel , epgEvent, epg_start_time, epg_end_time, currChannelPosition);


                        // A single event never reaches the last-event branch, so its trailing gap
                        // must be added here.
                        if(filteredList.size()==1)
                        {
                            if(epgEvent.getEnd_time() < view_end_time)
                            {
                                //filling the empty space at end (after last event) with some text "no information"
                                createEpgLayout(linearLayout, top_view, bottom_view,context, channelModel, null, epgEvent.getEnd_time(), view_end_time, currChannelPosition);
                            }
                        }
                    }
                    else if(i==filteredList.size()-1)
                    {
                        //filling the empty space between the previous event and the last one with some text "no information"
                        if(filteredList.get(i-1).getEnd_time() != epgEvent.getStart_time())
                        {
                            // A gap card spans from the previous event's end to this event's
                            // start; events that touch exactly get none.
                            createEpgLayout(linearLayout, top_view, bottom_view,context, channelModel, null, filteredList.get(i-1).getEnd_time(), epgEvent.getStart_time(), currChannelPosition);
                        }

                        //adding last event
                        createEpgLayout(linearLayout, top_view,bottom_view, context, channelModel, epgEvent, epg_start_time, epg_end_time, currChannelPosition);
                        // Only the last event can leave space before the window end, so the
                        // trailing placeholder is added after it.
                        if(epgEvent.getEnd_time() < view_end_time)
                        {
                            //filling the empty space at end (after last event) with some text "no information"
                            createEpgLayout(linearLayout, top_view, bottom_view,context, channelModel, null, epgEvent.getEnd_time(), view_end_time, currChannelPosition);
                        }
                    }
                    else
                    {
                        // Middle events get the same gap check against their predecessor but no
                        // trailing fill.
                        EPGEvent previousEvent = filteredList.get(i-1);

                        //filling the empty space in between two events with some text "no information"
                        if(previousEvent.getEnd_time() != epgEvent.getStart_time())
                        {
                            createEpgLayout(linearLayout, top_view, bottom_view,context, channelModel, null, previousEvent.getEnd_time(), epgEvent.getStart_time(), currChannelPosition);
                        }

                        //adding event in between
                        createEpgLayout(linearLayout, top_view, bottom_view,context, channelModel, epgEvent, epg_start_time, epg_end_time, currChannelPosition);
                    }

                }
            }
            else
            {
                //no events: filling the whole visible range with some text "no information"
                createEpgLayout(linearLayout, top_view, bottom_view,context, channelModel, null , view_start_time, view_end_time, currChannelPosition);
            }
        }
    }


    int selectedChannelPosition;

    /**
     * Creates and appends one card; a null epgEvent means a placeholder for the gap between the
     * given start and end times.
     */
    private void createEpgLayout( LinearLayout gridLayout,  View top_view,  View bottom_view, Context con, final EPGChannel channelModel, EPGEvent epgEvent, long program_start_time, long program_end_time, final int currChannelPosition)
    {
        final EPGEvent epgEventModel;
        if(epgEvent==null)
        {
            // A placeholder carries the start and end of the gap it fills.
            epgEventModel = noItemEvent(channelModel,program_start_time,program_end_time);
        }
        else
        {
            epgEventModel = epgEvent;
        }

        float event_time = (float) (program_end_time - program_start_time);
        // Converts milliseconds to hours, so a 30-minute span gives 1800000 / 3600000 = 0.5.
        float time_in_hr = event_time / 3600000;


        float channelWidth = getChannelWidth(con);

        // With 640 px per hour, half an hour gives 320 px; the int cast drops any fraction of a
        // pixel.
        float eventWidth = (int) (channelWidth * time_in_hr);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)eventWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        // The 3 px right margin separates adjacent cards.
        layoutParams.setMargins(0, 0, 3, 0);
        layoutParams.gravity = Gravity.CENTER;


        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) con;
        // Inflated with no parent, so the layout params set on the next line decide the card's
        // size.
        final View cv_epg_event = activity.getLayoutInflater().inflate(R.layout.layout_epg_cardview_epg_event_tvos, null);
        cv_epg_event.setLayoutParams(layoutParams);

        TextView text_program_name = cv_epg_event.findViewById(R.id.text);
        final ImageView img_rec = cv_epg_event.findViewById(R.id.img_rec);

        text_program_name.setText(epgEventModel.getProgramme_title());
        // Sets the card's recording icon visibility on the main thread after a background step.
        isShowRecordingRunning(channelModel, epgEventModel, img_rec);


        // Restores focus only in the selected row, and only on the card whose times equal the
        // selected event's, then reports that selection to the listener.
        if (selectedChannelPosition == currChannelPosition) {
            if (currentSelectedEPGEvent != null && currentSelectedEPGEvent.getStart_time() == epgEventModel.getStart_time() && currentSelectedEPGEvent.getEnd_time() == epgEventModel.getEnd_time()) {
                cv_epg_event.requestFocus();
                if (listener != null) {
                    listener.onSelect(channelModel,currentSelectedEPGEvent, currChannelPosition);
                }
            }
        }

        cv_epg_event.setOnClickListener(view -> {
            if (listener!=null)
            {
                listener.onClick(channelModel,epgEventModel,currChannelPosition);
            }
        });

        // Returning true consumes the long press, so it does not also count as a click.
        cv_epg_event.setOnLongClickListener(view -> {
            if (listener!=null)
            {
                listener.onLongClick(currChannelPosition);
            }
            return true;
        });

        // A focused card reports its event and shows the row's top and bottom views; losing focus
        // hides them again.
        cv_epg_event.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (listener!=null)
                {
                    listener.onSelect(channelModel,epgEventModel,currChannelPosition);
                }

                top_view.setVisibility(View.VISIBLE);
                bottom_view.setVisibility(View.VISIBLE);
            } else {
                top_view.setVisibility(View.GONE);
                bottom_view.setVisibility(View.GONE);
            }
        });


        // Touch input goes through a gesture detector: a single tap reports a click and any fling
        // reports a one-step scroll.
        cv_epg_event.setOnTouchListener(new OnSwipeTouchListener(mContext) {
            @Override
            public void onClick() {
                super.onClick();
                if (listener != null) {
                    listener.onClick(channelModel, epgEventModel, currChannelPosition);
                }
            }

            @Override
            public void onCustomScroll(int distance) {
                super.onCustomScroll(distance);
                if (listener != null) {
                    listener.onScroll(distance);
                }
            }
        });

        // Cards are appended in call order, which is why addProgramsToEPG adds gaps and events in
        // time order.
        gridLayout.addView(cv_epg_event);
    }


    /**
     * The context is ignored; the width comes from the application's stored SCREEN_WIDTH.
     */
    public static int getDisplayWidth(Context con) {
        return FatCatTVApp.SCREEN_WIDTH;
    }

    /**
     * Pixels per hour: the screen width minus the channel column, divided by 2.5, so 2.5 hours
     * fill the grid; with a 1920 px screen and a 320 px column this gives 1600 / 2.5 = 640.
     */
    public static int getChannelWidth(Context context) {
        return (int) ((getDisplayWidth(context) - (int)context.getResources().getDimension(R.dimen.epg_grid_channel_layout_width))/(2.5));
    }

    /**
     * Builds the placeholder event for a gap, titled with the no-information string, and stores
     * the channel's category id as text in its channel id field.
     */
    private EPGEvent noItemEvent(EPGChannel channelModel, long view_start_time, long view_end_time) {
        EPGEvent epgEvent = new EPGEvent();
        epgEvent.setStart_time(view_start_time);
        epgEvent.setEnd_time(view_end_time);
        epgEvent.setProgramme_title(mContext.getString(R.string.no_information));
        epgEvent.setEpg_channel_id("" + channelModel.getCategory_id());
        return epgEvent;
    }

    /**
     * The background step always leaves result false, so onPostExecute hides the row's recording
     * icon.
     */
    private void isChannelRecordingRunning(final EPGChannel liveChannelModel, final ChannelViewHolder channelViewHolder) {
        new AsyncTask<Void, Void, Void>() {
            boolean result = false;
            @Override
            protected Void doInBackground(Void... voids) {
                result = false;
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (result) {
                    channelViewHolder.epg_img_rec.setVisibility(View.VISIBLE);
                } else {
                    channelViewHolder.epg_img_rec.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Same pattern per card: result stays false, so the card's recording icon is hidden once the
     * task completes.
     */
    private void isShowRecordingRunning(final EPGChannel liveChannelModel,  final EPGEvent event, final ImageView img_rec) {
        new AsyncTask<Void, Void, Void>() {
            boolean result = false;
            @Override
            protected Void doInBackground(Void... voids) {
                result = false;
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (result) {
                    img_rec.setVisibility(View.VISIBLE);
                } else {
                    img_rec.setVisibility(View.GONE);
                }
            }
        }.execute();
    }



    /**
     * Callbacks the host supplies to react to clicks, long presses, swipe scrolls and focus
     * changes on guide cards.
     */
    public interface adapterInterface {
        void onClick(EPGChannel channelModel, EPGEvent epgEvent, int currChannelPosition);

        void onLongClick(int currChannelPosition);

        void onScroll(int distance);

        void onSelect(EPGChannel channelModel, EPGEvent epgEvent, int currChannelPosition);
    }




    /**
     * Caches the views of one channel row; horizontal_relative_view is the strip that
     * addProgramsToEPG clears and refills.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout ll_epg_channel_view;
        private final TextView text_channel_name;
        private final ImageView epg_channel_icon, epg_img_rec, epg_img_fav, epg_img_lock;
        private final LinearLayout horizontal_relative_view;
        private final View top_view, bottom_view;

        public ChannelViewHolder(View view) {
            super(view);

            ll_epg_channel_view = view.findViewById(R.id.ll_epg_channel_view);

            text_channel_name = view.findViewById(R.id.text_channel_name);

            epg_channel_icon = view.findViewById(R.id.epg_channel_icon);
            epg_img_rec = view.findViewById(R.id.epg_img_rec);
            epg_img_fav = view.findViewById(R.id.epg_img_fav);
            epg_img_lock = view.findViewById(R.id.epg_img_lock);

            horizontal_relative_view = view.findViewById(R.id.horizontal_relative_view);
            top_view = view.findViewById(R.id.top_view);
            bottom_view = view.findViewById(R.id.bottom_view);
        }
    }



    /**
     * Subclasses override onClick and onCustomScroll; both are no-ops here and are driven by the
     * inner gesture listener.
     */
    public class OnSwipeTouchListener implements View.OnTouchListener {

        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener(Context ctx) {
            gestureDetector = new GestureDetector(ctx, new GestureListener());
        }

        public boolean onTouch(View v, MotionEvent event) {
            // The detector's result is returned as the touch result, so whether the card consumes
            // the touch depends on it.
            return gestureDetector.onTouchEvent(event);
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            private static final int SWIPE_DISTANCE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to receive the rest of the
                // gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Any fling counts, vertical ones included: a positive horizontal velocity reports
                // -1 and anything else reports 1, whatever the speed.
                if (velocityX > 0) {
                    onCustomScroll(-1);
                } else {
                    onCustomScroll(1);
                }
                return true;
            }
        }

        /**
         * Hook for a single tap; the anonymous subclass in createEpgLayout overrides it to report
         * the click.
         */
        public void onClick() {
        }

        /**
         * Hook for a fling step of -1 or 1; the anonymous subclass in createEpgLayout overrides it
         * to pass the step to the listener.
         */
        public void onCustomScroll(int distance) {
        }
    }
}
