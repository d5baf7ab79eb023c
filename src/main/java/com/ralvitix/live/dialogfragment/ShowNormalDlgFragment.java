/*
 * Shows a full-screen picker for live TV channels: a list of categories, a list of that category's
 * channels, and a panel with the current and next three programme-guide events of the focused
 * channel. A category click loads its channels from GetRealmModels into channelWithEpgModels.
 * Those channels reach the adapter one page at a time, and each page gets its programme-guide
 * events attached as it is built. A channel click is reported to the host through one of two
 * listeners, chosen by is_multi. Remote keys expand or collapse the category column, toggle a
 * favourite, or close the dialog. Categories listed in Constants.xxx_category_id open a PIN prompt
 * before they load.
 */
package com.ralvitix.live.dialogfragment;

import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.R;
import com.ralvitix.live.adapter.CategoryRecyclerAdapter;
import com.ralvitix.live.adapter.ChannelNormalRecyclerAdapter;
import com.ralvitix.live.apps.Constants;
import com.ralvitix.live.apps.FatCatTVApp;
import com.ralvitix.live.apps.GetRealmModels;
import com.ralvitix.live.apps.LiveVerticalGridView;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.CategoryModel;
import com.ralvitix.live.models.EPGChannel;
import com.ralvitix.live.models.EPGEvent;
import com.ralvitix.live.models.LiveChannelWithEpgModel;
import com.ralvitix.live.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A DialogFragment whose row positions are kept in plain fields. It is built through newInstance,
 * and one listener setter must be called before the user can click a channel.
 */
public class ShowNormalDlgFragment extends DialogFragment {

    LiveVerticalGridView category_list;
    LiveVerticalGridView channel_list;
    RelativeLayout info_lay;
    TextView txt_group,group,epg;
    TextView txt_program,txt_program_time,txt_program_duration,txt_program_description;
    TextView txt_second_program,txt_second_program_time,txt_second_program_duration;
    TextView txt_third_program,txt_third_program_time,txt_third_program_duration;
    TextView txt_fourth_program,txt_fourth_program_time,txt_fourth_program_duration;
    /**
     * Index of the category whose channels are loaded now. It moves with every category click or
     * accepted PIN.
     */
    int category_pos;
    /**
     * Category that holds previous_channel_pos. A channel click is the only step that moves it
     * later on.
     */
    int previous_category =0;
    int channel_pos;
    /**
     * Channel row restored when the user returns to previous_category. It also goes to the host on
     * DPAD_RIGHT.
     */
    int previous_channel_pos;
    CategoryRecyclerAdapter categoryRecyclerAdapter;
    ChannelNormalRecyclerAdapter channelNormalRecyclerAdapter;
    /**
     * Kept as a field so the PIN listener can dismiss the same dialog it belongs to.
     */
    LockDlgFragment lockDlgFragment;
    List<CategoryModel> live_categories;
    String category_name;
    SharedPreferenceHelper sharedPreferenceHelper;
    ConstraintLayout fullContainer;
    ImageView left_image ,right_image;
    /**
     * Full channel list of the category at category_pos. Paging, the info panel and the favourite
     * toggle all index into it by row position.
     */
    List<LiveChannelWithEpgModel> channelWithEpgModels;
    SelectedLiveChannelWithEpg selectedLiveChannelWithEpg;
    SelectedChannel selectedChannel;
    /**
     * In multi mode the info panel is hidden and clicks go to selectedLiveChannelWithEpg rather
     * than selectedChannel.
     */
    boolean is_multi = false;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, for the full-screen theme to
        // apply.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);

    }

    /**
     * Positions go into plain fields, not the arguments Bundle. previous_category and
     * previous_channel_pos keep where the dialog opened, or the channel clicked last, so going
     * back to that category selects that channel again.
     */
    public static ShowNormalDlgFragment newInstance(int category_pos ,int channel_pos,boolean is_multi) {
        ShowNormalDlgFragment f = new ShowNormalDlgFragment();
        f.category_pos = category_pos;
        f.previous_category= category_pos;
        f.channel_pos = channel_pos;
        f.previous_channel_pos = channel_pos;
        f.is_multi = is_multi;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_channel_normal, container);
        initView(view);
        // The multi picker shows only the two lists, with no programme panel.
        if(is_multi)
            info_lay.setVisibility(View.GONE);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // Takes the hidden-category preference and runs before live_categories is read from
        // FatCatTVApp.live_categories_filter, so the category list reflects that preference.
        Constants.getLiveFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory());
        live_categories = FatCatTVApp.live_categories_filter;
        categoryRecyclerAdapter = new CategoryRecyclerAdapter(getContext(), live_categories, true,(item, position, is_clicked) -> {
            if (is_clicked) {
                // Protected categories do not load here. showPinDlgFragment loads them only after
                // the right PIN is entered.
                if(Constants.xxx_category_id.contains(live_categories.get(position).getId())){
                    showPinDlgFragment(position);
                }
                else{
                    category_name = item.getName();
                    txt_group.setText(category_name);
                    category_pos = position;
                    channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(),item.getId(),"");
                    setChannelsToAdapter(channelWithEpgModels,false);
                    // Going back to the category of the opened-with or clicked channel selects
                    // that channel again. Any other category starts at its first row (see
                    // setChannelsToAdapter).
                    if(previous_category == category_pos){
                        channelNormalRecyclerAdapter.setSelectedItem(previous_channel_pos);
                        channel_list.setSelectedPosition(previous_channel_pos);
                    }
                }

            }
            return null;
        });
        // Marks the opened-with category in the adapter and moves the grid selection there before
        // any key arrives.
        categoryRecyclerAdapter.setSelectedItem(category_pos);
        category_list.setAdapter(categoryRecyclerAdapter);
        category_list.setSelectedPosition(category_pos);
        category_list.setNumColumns(1);
        category_list.setPreserveFocusAfterLayout(true);

        // A lambda can only capture effectively final locals, so the one-element array holds the
        // last selected row view. Clearing it before marking the new child keeps exactly one
        // category row in the selected state.
        final View[] previousSelectedView = {null};
        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });
        channelNormalRecyclerAdapter = new ChannelNormalRecyclerAdapter(getContext(), new ArrayList<>(),channel_list,(item, position, is_clicked) -> {
            if (is_clicked) {
                // A click moves all three positions. Returning later to this category then
                // restores this row, both in the category listener and in setChannelsToAdapter.
                channel_pos = position;
                previous_channel_pos =  position;
                previous_category = category_pos;
                if(is_multi)
                    selectedLiveChannelWithEpg.onSelectedLiveChannelWithEpg(item,category_pos,previous_channel_pos);
                else
                    selectedChannel.onSelectedChannel(category_pos,channel_pos,true);
            }
            else {
                // A non-click callback only moves channel_pos and refreshes the programme panel.
                // The remembered pair stays untouched, and nothing is sent to the host.
                channel_pos = position;
                showChannelInfo(channel_pos);

            }
            return null;
        });
        // current_page is sliced out of channelWithEpgModels, so the page comes from whichever
        // category was loaded last.
        channelNormalRecyclerAdapter.setOnLoadMoreListener(current_page -> channelNormalRecyclerAdapter.setChannelData(getLiveChannelSubList(channelWithEpgModels,current_page),true));
        channel_list.setAdapter(channelNormalRecyclerAdapter);
        channel_list.setSelectedPosition(channel_pos);
        channel_list.setNumColumns(1);
        channel_list.setLoop(false);
        channel_list.setPreserveFocusAfterLayout(true);

        final View[] previousSelectedChannelView = {null};
        channel_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedChannelView[0] != null) {
                    previousSelectedChannelView[0].setSelected(false);
                }
                if (child != null) {
                    previousSelectedChannelView[0] = child.itemView;
                    previousSelectedChannelView[0].setSelected(true);
                }
            }
        });
        // First load uses the category_pos passed to newInstance. is_start true makes
        // setChannelsToAdapter mark previous_channel_pos, not jump to row 0.
        channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(),live_categories.get(category_pos).getId(),"");
        setChannelsToAdapter(channelWithEpgModels,true);
        channel_list.setSelectedPosition(channel_pos);
        // channel_pos must be a valid index into the loaded category, because showChannelInfo
        // calls get on it without a bounds check.
        showChannelInfo(channel_pos);

        // Returning true consumes a key. The fall-through false lets the dialog and the focused
        // grid handle it as usual.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    // The favourite toggle is bound to KEYCODE_UNKNOWN and acts on channel_pos.
                    case KeyEvent.KEYCODE_UNKNOWN:
                        controlFav();
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Consuming left on the category list keeps focus from leaving the
                        // dialog's left edge.
                        if(category_list.hasFocus()){
                            return true;
                        }
                        if(channel_list.hasFocus()){
                            // The current channel row loses its focus state and the category
                            // column expands. The category adapter highlights the category that
                            // holds the remembered channel, while the grid selection goes to
                            // category_pos.
                            channelNormalRecyclerAdapter.setFocusDisable(channel_pos,true);
                            categoryRecyclerAdapter.setSelectedItem(previous_category);
                            showCategoryModel(true);
                            category_list.setSelectedPosition(category_pos);
                            category_list.requestFocus();
                        }

                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right on the channel list reports the last clicked or opened-with
                        // channel, with is_clicked false, and consumes the key; multi-view's picker
                        // has no such listener. Right on the category list collapses the layout
                        // and keeps focus on the category list.
                        if(channel_list.hasFocus()){
                            if(!is_multi)
                                selectedChannel.onSelectedChannel(previous_category,previous_channel_pos,false);
                            return true;
                        }
                        if(category_list.hasFocus()){
                            showCategoryModel(false);
                            category_list.requestFocus();
                        }
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        // MENU closes the picker without reporting any channel to the host.
                        dismiss();
                        break;

                }
            }
            return false;
        });
        return view;
    }

    /**
     * Flips the favourite flag of the channel at channel_pos in the full list, and shows a toast
     * naming the new state.
     */
    private void controlFav() {
            EPGChannel channel = channelWithEpgModels.get(channel_pos).getLiveTVModel();
            if (channel.isIs_favorite()) {
                Toast.makeText(getContext(), "This channel is removed from Favorite", Toast.LENGTH_SHORT).show();
                GetRealmModels.setFavoriteChannel(getContext(), channel, false);
            } else {
                Toast.makeText(getContext(), "This channel is added to Favorite", Toast.LENGTH_SHORT).show();
                GetRealmModels.setFavoriteChannel(getContext(), channel, true);
            }
        // After the flag changes, the stored favourite names are rewritten from GetRealmModels so
        // the preference matches it.
        sharedPreferenceHelper.setSharedPreferenceFavoriteChannels(GetRealmModels.getFavChannelNames(getContext()));
        // Only the affected row is rebound, so its favourite mark redraws without reloading the
        // page.
        channelNormalRecyclerAdapter.notifyItemChanged(channel_pos);
    }

    /**
     * Moves four guidelines of fullContainer to expand (true) or collapse (false) the category
     * column, then swaps the header views to match.
     */
    private void showCategoryModel(boolean is_show){
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(fullContainer);
        if(is_show){
            // Expanded: the category column spans 0 to 25% of the width, and the next boundary
            // sits at 65%.
            constraintSet.setGuidelinePercent(R.id.guideline1, 0.0f);
            constraintSet.setGuidelinePercent(R.id.guideline2, 0.25f);
            constraintSet.setGuidelinePercent(R.id.guideline3, 0.65f);
            constraintSet.setGuidelinePercent(R.id.guideline4, 0.07f);
        }
        else{
            // Collapsed: guideline1 at -25% and guideline2 at 0 push the category column off the
            // left edge, and the next boundary drops to 50%. guideline4 stays at 7% in both
            // states.
            constraintSet.setGuidelinePercent(R.id.guideline1, -0.25f);
            constraintSet.setGuidelinePercent(R.id.guideline2, 0.0f);
            constraintSet.setGuidelinePercent(R.id.guideline3, 0.5f);
            constraintSet.setGuidelinePercent(R.id.guideline4, 0.07f);
        }
        // beginDelayedTransition must run before applyTo so the guideline change is animated. The
        // android.transition API needs KitKat or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            TransitionManager.beginDelayedTransition(fullContainer);
        constraintSet.applyTo(fullContainer);
        // While expanded, the header shows " : " plus the category name, hides the epg label and
        // right arrow, and swaps the left arrow drawable.
        if(is_show){
            epg.setVisibility(View.GONE);
            right_image.setVisibility(View.GONE);
            txt_group.setVisibility(View.VISIBLE);
            txt_group.setText(" : " + category_name);
            left_image.setImageResource(R.drawable.right_row);
        }
        else{
            txt_group.setVisibility(View.GONE);
            epg.setVisibility(View.VISIBLE);
            right_image.setVisibility(View.VISIBLE);
            left_image.setImageResource(R.drawable.left_row);
        }
    }

    /**
     * Loads page 0 of item into the channel adapter and fixes the initial row. Callers must update
     * category_pos first, because category_name is read from it.
     */
    private void setChannelsToAdapter(List<LiveChannelWithEpgModel> item,boolean is_start){
        category_name = live_categories.get(category_pos).getName();
        channelNormalRecyclerAdapter.setChannelData(getLiveChannelSubList(item,0),false);
        // Clears the focus-disabled state that DPAD_LEFT put on the channel_pos row.
        channelNormalRecyclerAdapter.setFocusDisable(channel_pos,false);
        // A later load of a category other than previous_category starts at row 0, but only if it
        // has channels. The caller then restores the remembered row for previous_category.
        if(!is_start){
            if(previous_category!=category_pos){
                if(channelWithEpgModels.size()>0){
                    channel_list.setSelectedPosition(0);
                }
            }
        }
        else{
            // On the first load, the adapter marks the channel the dialog opened with.
            channelNormalRecyclerAdapter.setSelectedItem(previous_channel_pos);
        }
    }

    /**
     * Returns page page_no of channels with programme-guide events attached, or an empty list past
     * the end.
     */
    private List<LiveChannelWithEpgModel> getLiveChannelSubList(List<LiveChannelWithEpgModel> channels, int page_no){
        // For instance, with LOAD_MORE at 50 and 120 channels: page 0 gives indexes 0–49, page 1
        // gives 50–99, page 2 gives the short tail 100–119, and page 3 gives an empty list.
        if( channels.size() <= page_no * Constants.LOAD_MORE)
            return new ArrayList<>();
        else if(channels.size() > page_no * Constants.LOAD_MORE && channels.size() <= (page_no + 1) * Constants.LOAD_MORE)
            return setEpgEvents(channels.subList(page_no * Constants.LOAD_MORE, channels.size()));
        else
            return setEpgEvents(channels.subList(page_no * Constants.LOAD_MORE , (page_no + 1) * Constants.LOAD_MORE));
    }


    /**
     * Fetches each channel's events from GetRealmModels and stores them on the channel. subList
     * returns a view over the same objects, so the events also land on the entries of
     * channelWithEpgModels that showChannelInfo reads later.
     */
    private List<LiveChannelWithEpgModel> setEpgEvents(List<LiveChannelWithEpgModel>channels){
        for(int i = 0;i <channels.size();i++){
            List<EPGEvent>epgEvents = GetRealmModels.getEpgEvents(getContext(),channels.get(i).getLiveTVModel());
            channels.get(i).setEpg_list(epgEvents);
        }
        return channels;
    }


    /**
     * Every view field must be bound here, before any other method touches it. onCreateView calls
     * this first.
     */
    private void initView(View view){
         channel_list = view.findViewById(R.id.channel_list);
         category_list = view.findViewById(R.id.category_list);
         fullContainer = view.findViewById(R.id.fullContainer);
         info_lay = view.findViewById(R.id.info_lay);
         left_image = view.findViewById(R.id.left_image);
         right_image = view.findViewById(R.id.right_image);
         group = view.findViewById(R.id.group);
         txt_group = view.findViewById(R.id.txt_group);
         epg = view.findViewById(R.id.epg);
         txt_program = view.findViewById(R.id.txt_program);
         txt_program_time = view.findViewById(R.id.txt_program_time);
         txt_program_duration = view.findViewById(R.id.txt_program_duration);
         txt_program_description = view.findViewById(R.id.txt_program_description);
         txt_second_program = view.findViewById(R.id.txt_second_program);
         txt_second_program_time = view.findViewById(R.id.txt_second_program_time);
         txt_second_program_duration = view.findViewById(R.id.txt_second_program_duration);
         txt_third_program = view.findViewById(R.id.txt_third_program);
         txt_third_program_time = view.findViewById(R.id.txt_third_program_time);
         txt_third_program_duration = view.findViewById(R.id.txt_third_fourth_duration);
         txt_fourth_program = view.findViewById(R.id.txt_fourth_program);
         txt_fourth_program_time = view.findViewById(R.id.txt_fourth_program_time);
         txt_fourth_program_duration = view.findViewById(R.id.txt_fourth_program_duration);
    }



    /**
     * Fills the programme panel for the channel at position in channelWithEpgModels. It uses the
     * event list that setEpgEvents attached when that channel's page was built.
     */
    private void showChannelInfo(int position){
        List<EPGEvent> event_list = channelWithEpgModels.get(position).getEpg_list();
        // A result of -1 means no current event, and every field then shows no information or N/A.
        int now_time_position = Utils.findNowEvent(getContext(),event_list);
        if(now_time_position!=-1){
          txt_program.setText(event_list.get(now_time_position).getProgramme_title());
          txt_program_description.setText(event_list.get(now_time_position).getProgramme_desc());
          txt_program_duration.setText(event_list.get(now_time_position).getDuration() + "min");
          txt_program_time.setText(event_list.get(now_time_position).getProgramTime());
            // Each following slot is filled only when its index is below size-1. For example, with
            // 5 events and the current one at index 1, indexes 2 and 3 fill the second and third
            // slots, and index 4 leaves the fourth slot at N/A.
            if(now_time_position+1 < event_list.size()-1){
                txt_second_program.setText(event_list.get(now_time_position + 1).getProgramme_title());
                txt_second_program_time.setText(event_list.get(now_time_position + 1).getProgramTime());
                txt_second_program_duration.setText(event_list.get(now_time_position + 1).getDuration() + "min");
            }
            else{
                txt_second_program.setText(R.string.no_information);
                txt_second_program_time.setText("N/A");
                txt_second_program_duration.setText("N/A");
            }
            if(now_time_position+2 < event_list.size()-1){
                txt_third_program.setText(event_list.get(now_time_position +2).getProgramme_title());
                txt_third_program_time.setText(event_list.get(now_time_position + 2).getProgramTime());
                txt_third_program_duration.setText(event_list.get(now_time_position + 2).getDuration() + "min");
            }
            else{
                txt_third_program.setText(R.string.no_information);
                txt_third_program_time.setText("N/A");
                txt_third_program_duration.setText("N/A");
            }
            if(now_time_position+3 < event_list.size()-1){
                txt_fourth_program.setText(event_list.get(now_time_position + 3).getProgramme_title());
                txt_fourth_program_time.setText(event_list.get(now_time_position + 3).getProgramTime());
                txt_fourth_program_duration.setText(event_list.get(now_time_position + 3).getDuration() + "min");
            }
            else{
                txt_fourth_program.setText(R.string.no_information);
                txt_fourth_program_time.setText("N/A");
                txt_fourth_program_duration.setText("N/A");
            }
        }
        else{
            txt_program.setText(R.string.no_information);
            txt_program_description.setText(R.string.no_information);
            txt_program_duration.setText("N/A");
            txt_program_time.setText("N/A");
            txt_second_program.setText(R.string.no_information);
            txt_second_program_time.setText("N/A");
            txt_second_program_duration.setText("N/A");
            txt_third_program.setText(R.string.no_information);
            txt_third_program_time.setText("N/A");
            txt_third_program_duration.setText("N/A");
            txt_fourth_program.setText(R.string.no_information);
            txt_fourth_program_time.setText("N/A");
            txt_fourth_program_duration.setText("N/A");
        }
    }



    /**
     * Host callback for the single-view picker. is_clicked is true for a channel click and false
     * for DPAD_RIGHT on the channel list.
     */
    @FunctionalInterface
    public interface SelectedChannel {
        void onSelectedChannel(int category_pos,int channel_pos,boolean is_clicked);
    }

    /**
     * Must be set before any click or DPAD_RIGHT when is_multi is false.
     */
    public void setSelectedChannelListener(SelectedChannel callBack){
        selectedChannel = callBack;
    }


    /**
     * Host callback for the multi picker. It gets the clicked channel model with its category and
     * row positions.
     */
    @FunctionalInterface
    public interface SelectedLiveChannelWithEpg {
        void onSelectedLiveChannelWithEpg(LiveChannelWithEpgModel event_item,int previous_category,int previous_channel_pos);
    }

    /**
     * Must be set before any channel click when is_multi is true.
     */
    public void setSelectedLiveChannelWithEpg(SelectedLiveChannelWithEpg callBack){
        selectedLiveChannelWithEpg = callBack;
    }

    /**
     * Asks for the parental PIN in a child dialog, then loads the category at position the same
     * way a normal category click does.
     */
    private void showPinDlgFragment(int position){
        FragmentManager ft = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = ft.beginTransaction();
        String tag = "fragment_lock";
        Fragment fragment = ft.findFragmentByTag(tag);
        // If a dialog with the lock tag is already in the child manager, the method returns and no
        // second prompt opens.
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
            fragmentTransaction.addToBackStack(null);
            return;
        }
         lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
        lockDlgFragment.setPinChangedListener(new_pin -> {
            // The comparison ignores case. Only a match dismisses the prompt and loads the
            // category, and a mismatch just shows a toast.
            if(new_pin.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())){
                lockDlgFragment.dismiss();
                category_pos = position;
                category_name = live_categories.get(position).getName();
                txt_group.setText(category_name);
                category_pos = position;
                channelWithEpgModels = GetRealmModels.getLiveChannelByCategory(getContext(),live_categories.get(category_pos).getId(),"");
                setChannelsToAdapter(channelWithEpgModels,false);
                // As with a normal click, reopening the remembered category restores its
                // remembered channel row.
                if(previous_category == category_pos){
                    channelNormalRecyclerAdapter.setSelectedItem(previous_channel_pos);
                    channel_list.setSelectedPosition(previous_channel_pos);
                }
            }
            else{
                Toast.makeText(getContext(),getString(R.string.pin_incorrect),Toast.LENGTH_SHORT).show();
            }
        });
        lockDlgFragment.show(ft, tag);
    }


}
