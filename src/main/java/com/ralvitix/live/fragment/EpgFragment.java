/*
 * Shows the program guide for the channel saved in shared preferences. onCreateView fills the
 * header, wires a day list and a program list, then getEpg fetches the channel's full guide in the
 * background. getCatchupModels sorts the answer and splits it into one CatchupModel per calendar
 * day, fills the day list and shows today's programs, or the first day's if today is absent. Both
 * adapters report focus moves and clicks through callbacks that keep date_pos and program_pos
 * current, and clicking an archived program hands that day's list to the player through shared
 * preferences. myOnKeyDown moves focus between the two lists.
 */
package com.ralvitix.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.R;
import com.ralvitix.live.activity.HomeActivity;
import com.ralvitix.live.activity.LivePlayerActivity;
import com.ralvitix.live.adapter.DateRecyclerAdapter;
import com.ralvitix.live.adapter.ProgramRecyclerAdapter;
import com.ralvitix.live.apps.LiveVerticalGridView;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.CatchUpEpg;
import com.ralvitix.live.models.CatchUpEpgResponse;
import com.ralvitix.live.models.CatchupModel;
import com.ralvitix.live.models.SelectedChannel;
import com.ralvitix.live.remote.RetroClass;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EpgFragment extends MyFragment {

    ImageView channel_image;
    TextView channel_name;
    LiveVerticalGridView date_list, epg_list;
    DateRecyclerAdapter dateRecyclerAdapter;
    ProgramRecyclerAdapter programRecyclerAdapter;
    SharedPreferenceHelper sharedPreferenceHelper;
    SimpleDateFormat simpleDateFormat, weekFormat;
    List<CatchupModel> catchupModels;
    List<CatchUpEpg> currentEventList, epgEventList;
    SelectedChannel selectedChannel;
    /**
     * Both start at -1 until an adapter callback reports a focused row; date_pos is replaced by
     * today's index once the guide loads.
     */
    int date_pos = -1, program_pos = -1;
    /**
     * Visible while the guide is loading; myOnKeyDown reads its visibility as the loading flag
     * before letting focus move right to the program list.
     */
    ProgressBar progressBar;
    ConstraintLayout fullContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_epg, container, false);

        initView(root);
        // Made when the screen opens, in the language chosen by then.
        simpleDateFormat = new SimpleDateFormat("MMM d");
        weekFormat = new SimpleDateFormat("EEEE");

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        selectedChannel = sharedPreferenceHelper.getSharedPreferenceSelectedChannel();
        // The header reads the channel number, a space, then the name, for example "12 News".
        channel_name.setText(selectedChannel.getChannel_num() + " " + selectedChannel.getChannel_name());

        // If starting the logo request throws, the bundled logo is loaded instead; placeholder and
        // error already cover a slow or failed download.
        try {
            Picasso.get()
                    .load(selectedChannel.getLogo())
                    .placeholder(R.drawable.logo_mm)
                    .error(R.drawable.logo_mm)
                    .into(channel_image);
        } catch (Exception e) {
            Picasso.get()
                    .load(R.drawable.logo_mm)
                    .placeholder(R.drawable.logo_mm)
                    .error(R.drawable.logo_mm)
                    .into(channel_image);
        }

        // The callback fires on focus (is_clicked false) and on click (is_clicked true) of a day
        // row.
        dateRecyclerAdapter = new DateRecyclerAdapter(getContext(), new ArrayList<>(), (catchupModel, position, is_clicked) -> {
            if (is_clicked) {
                currentEventList = catchupModel.getEpgEvents();

                programRecyclerAdapter.setProgramList(currentEventList);
                // Passing false for program_pos undoes the true call made when left moved focus
                // out of the program list.
                programRecyclerAdapter.setFocusDisable(program_pos, false);
            } else {
                date_pos = position;
            }

            return null;
        });

        date_list.setAdapter(dateRecyclerAdapter);
        date_list.setNumColumns(1);
        // Keeps the focused row focused when the adapter data is replaced and the list lays out
        // again.
        date_list.setPreserveFocusAfterLayout(true);

        // keep only the currently selected date row marked as selected
        final View[] previousDateSelectedView = {null};
        // A one-element array lets the anonymous listener replace the remembered row view, since
        // captured locals must be effectively final.
        date_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // Clearing the old row first leaves at most one row selected; when child is null
                // no row stays marked.
                if (previousDateSelectedView[0] != null) {
                    previousDateSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousDateSelectedView[0] = child.itemView;
                    previousDateSelectedView[0].setSelected(true);
                }
            }
        });

        // Same focus and click split as the day callback, for a program row.
        programRecyclerAdapter = new ProgramRecyclerAdapter(getContext(), new ArrayList<>(), (catchUpEpg, position, is_clicked) -> {
            if (is_clicked) {
                if (catchUpEpg.getHas_archive() == 1) {
                    // The day's list is saved before the activity starts because item_pos indexes
                    // currentEventList, not the full guide.
                    sharedPreferenceHelper.setSharedPreferenceCatchUpModels(currentEventList);
                    Intent intent = new Intent(getContext(), LivePlayerActivity.class);
                    intent.putExtra("item_pos", position);
                    // Tells the player to play from the saved catch-up list rather than live.
                    intent.putExtra("is_catch", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "This program can not be play", Toast.LENGTH_SHORT).show();
                }
            } else {
                program_pos = position;
            }

            return null;
        });

        epg_list.setAdapter(programRecyclerAdapter);
        epg_list.setNumColumns(1);
        epg_list.setPreserveFocusAfterLayout(true);

        // keep only the currently selected program row marked as selected
        final View[] previousEpgSelectedView = {null};
        // Same single-selection scheme as the day list, for program rows.
        epg_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousEpgSelectedView[0] != null) {
                    previousEpgSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousEpgSelectedView[0] = child.itemView;
                    previousEpgSelectedView[0].setSelected(true);
                }
            }
        });

        // Runs after both adapters exist, since the result is written into them.
        getEpg();

        return root;
    }

    private void getEpg() {
        progressBar.setVisibility(View.VISIBLE);
        try {
            // Credentials and host come from preferences and the stream id from the saved channel;
            // the catch handles a throw while building the service or the call.
            Call<CatchUpEpgResponse> call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl())
                    .get_full_epg(sharedPreferenceHelper.getSharedPreferenceUsername(), sharedPreferenceHelper.getSharedPreferencePassword(), selectedChannel.getStream_id());

            call.enqueue(new Callback<CatchUpEpgResponse>() {
                @Override
                public void onResponse(Call<CatchUpEpgResponse> call, Response<CatchUpEpgResponse> response) {
                    // An answer that comes after the screen was left is dropped.
                    if (!isAdded()) return;
                    // A null body and an empty listing end the same way: empty epgEventList,
                    // hidden spinner, a toast.
                    if (response.body() != null) {
                        if (response.body().getEpg_listings().size() != 0) {
                            epgEventList = response.body().getEpg_listings();
                            // The spinner is hidden inside getCatchupModels once the lists are
                            // filled.
                            getCatchupModels(epgEventList);
                        } else {
                            epgEventList = new ArrayList<>();
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "No EPG", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        epgEventList = new ArrayList<>();
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "No EPG", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<CatchUpEpgResponse> call, Throwable t) {
                    // Dropped for the same reason as a late answer in onResponse.
                    if (!isAdded()) return;
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "No EPG", Toast.LENGTH_SHORT).show();
                    epgEventList = new ArrayList<>();
                }
            });
        } catch (Exception e) {
            Toast.makeText(getContext(), "No EPG", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            epgEventList = new ArrayList<>();
        }
    }

    /**
     * Builds one CatchupModel per day from consecutive events whose start dates format to the same
     * label, then shows today's group.
     */
    private void getCatchupModels(List<CatchUpEpg> epgEventList) {
        String group_date = null;
        Date group_day = null;

        // Sorts in place by comparing the timestamp strings, which follows numeric order while
        // they have the same number of digits.
        Collections.sort(epgEventList, (o1, o2) -> o1.getStart_timestamp().compareTo(o2.getStart_timestamp()));
        catchupModels = new ArrayList<>();
        List<CatchUpEpg> catchUpEpgList = new ArrayList<>();

        // group the sorted events by day
        for (CatchUpEpg catchUpEpg : epgEventList) {
            Calendar calendar = Calendar.getInstance();
            // Start times are seconds; for example "1700000000" becomes 1700000000000 ms.
            long time_long = Long.parseLong(catchUpEpg.getStart_timestamp()) * 1000;
            calendar.setTimeInMillis(time_long);

            // The label uses the device's default locale and time zone, so an event's day is the
            // local day it starts on.
            String event_date = simpleDateFormat.format(calendar.getTime());

            // The first event opens a group with its own label, so the check below does not flush
            // anything for it.
            if (group_date == null) {
                catchUpEpgList = new ArrayList<>();
                group_date = event_date;
                group_day = calendar.getTime();
            }

            // With starts at 23:00 on Mar 1 and 01:00 on Mar 2, the second event changes the
            // label, so the "Mar 1" group is stored with its weekday and a new "Mar 2" group
            // begins.
            if (!event_date.equals(group_date)) {
                CatchupModel catchupModel = new CatchupModel();
                catchupModel.setName(group_date);
                catchupModel.setDayofweek(weekFormat.format(group_day));

                catchupModel.setEpgEvents(catchUpEpgList);
                catchupModels.add(catchupModel);

                catchUpEpgList = new ArrayList<>();
                group_date = event_date;
                group_day = calendar.getTime();
            }

            catchUpEpgList.add(catchUpEpg);
        }

        // Flushes the last group; group_date stays null only for an empty list, and then no day is
        // added.
        if (group_date != null) {
            CatchupModel catchupModel = new CatchupModel();
            catchupModel.setName(group_date);
            catchupModel.setDayofweek(weekFormat.format(group_day));
            catchupModel.setEpgEvents(catchUpEpgList);
            catchupModels.add(catchupModel);
        }

        progressBar.setVisibility(View.GONE);

        // Receives date_pos as it stands before the line below recomputes it, so -1 on a first
        // load.
        dateRecyclerAdapter.setCatchUpModels(catchupModels, date_pos);
        date_pos = getCurrentDatePosition(catchupModels);
        // At least one day exists here, because getEpg calls this only with a non-empty listing,
        // so index 0 from the fallback is always present.
        currentEventList = catchupModels.get(date_pos).getEpgEvents();
        programRecyclerAdapter.setProgramList(currentEventList);
        // Focus goes to the day list first, then today's row is selected within it.
        date_list.requestFocus();
        date_list.setSelectedPosition(date_pos);
    }

    /**
     * Returns the index of the day whose label matches today's, compared without case, or 0 when
     * none matches.
     */
    private int getCurrentDatePosition(List<CatchupModel> catchupModels) {
        int position_of_current_date = 0;

        for (int i = 0; i < catchupModels.size(); i++) {
            if (simpleDateFormat.format(new Date()).equalsIgnoreCase(catchupModels.get(i).getName())) {
                position_of_current_date = i;
                break;
            }
        }

        return position_of_current_date;
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right inside the program list is consumed, so focus cannot leave it that
                    // way.
                    if (epg_list.hasFocus()) {
                        return true;
                    }

                    if (date_list.hasFocus()) {
                        // Only after loading has ended; the focused day row is disabled with true
                        // before focus moves to the programs.
                        if (progressBar.getVisibility() == View.GONE) {
                            dateRecyclerAdapter.setFocusDisable(date_pos, true);
                            epg_list.requestFocus();
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (date_list.hasFocus()) {
                        // Left from the day list leaves this screen for the live screen.
                        goToLiveFragment();
                        return true;
                    }

                    if (epg_list.hasFocus()) {
                        // The focused program row is disabled with true before focus returns to
                        // the day list; the day callback later undoes it.
                        programRecyclerAdapter.setFocusDisable(program_pos, true);
                        date_list.requestFocus();
                    }
                    break;
            }
        }
        return false;
    }

    private void initView(View root) {
        channel_image = root.findViewById(R.id.channel_image);
        channel_name = root.findViewById(R.id.channel_name);
        date_list = root.findViewById(R.id.date_list);
        epg_list = root.findViewById(R.id.epg_list);
        fullContainer = root.findViewById(R.id.fullContainer);
        progressBar = root.findViewById(R.id.progress_bar);
        // Stays hidden until getEpg starts a fetch.
        progressBar.setVisibility(View.GONE);
    }

    private void goToLiveFragment() {
        // Needs HomeActivity as the host; commitAllowingStateLoss still commits if the activity
        // state was already saved, and the back stack entry lets back return here.
        requireActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_layout, ((HomeActivity) requireActivity()).fragmentList.get(0))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
