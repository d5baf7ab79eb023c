/*
 * Builds the settings screen: a side list of eight entries with a logo above it, and a content
 * area that shows one child settings fragment at a time. The entries and the child fragments sit
 * in two parallel lists, so a click on entry n replaces the content area with fragment n, and
 * entry 0 is shown when the view is created. Key-up events are forwarded to whichever child
 * fragments are visible, and the first one that reports the key as handled ends the search.
 */
package com.ralvitix.live.fragment.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralvitix.live.R;
import com.ralvitix.live.adapter.SettingRecyclerAdapter;
import com.ralvitix.live.apps.LiveVerticalGridView;
import com.ralvitix.live.apps.SideMenu;
import com.ralvitix.live.fragment.MyFragment;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.Configuration;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends MyFragment {
    LiveVerticalGridView setting_list;
    private List<SideMenu> setting_data;
    ImageView logo;
    /**
     * This list is parallel to setting_data by index, and its fragment instances are reused on
     * every switch rather than recreated.
     */
    public List<MyFragment> fragmentList;
    SettingRecyclerAdapter settingRecyclerAdapter;
    Configuration configuration;
    SharedPreferenceHelper sharedPreferenceHelper;

    public SettingFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        configuration = sharedPreferenceHelper.getConfiguration();

        setting_list = view.findViewById(R.id.setting_list);
        logo = view.findViewById(R.id.logo);

        // A non-empty logo address is loaded with the launcher icon as placeholder and as error
        // image. A null or empty address loads the launcher icon directly.
        if (configuration.getIcons().getLogo() != null && !configuration.getIcons().getLogo().isEmpty()) {
            Glide.with(getContext())
                    .load(configuration.getIcons().getLogo())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(logo);
        } else {
            Glide.with(getContext())
                    .load(R.mipmap.ic_launcher)
                    .into(logo);
        }
        // This must run before the adapter is built and before fragmentList is read below, because
        // it creates both lists.
        setSettingData();
        settingRecyclerAdapter = new SettingRecyclerAdapter(getContext(), setting_data, (sideMenu, position, is_clicked) -> {
            // The clicked row's position indexes straight into fragmentList, so the two lists must
            // keep the same length and order.
            changeFragment(fragmentList.get(position));
            return null;
        });
        setting_list.setAdapter(settingRecyclerAdapter);
        setting_list.setSelectedPosition(0);
        setting_list.setNumColumns(1);
        setting_list.setPreserveFocusAfterLayout(true);
        // A one-element array holds the last selected row so the anonymous listener can swap it
        // while the captured local stays final.
        final View[] previousSelectedView = {null};
        setting_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // The previous row is unselected before the new one is marked, so only one
                // settings row shows as selected.
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });
        // Opens the first entry, the language screen, so the content area is never empty on
        // arrival.
        changeFragment(fragmentList.get(0));
        return view;
    }

    /**
     * Each menu entry's label, icon and key string line up by index with the fragment added in the
     * same position below. Adding an entry means adding both in the same order.
     */
    private void setSettingData() {
        setting_data = new ArrayList<>();
        setting_data.add(new SideMenu(getString(R.string.language), R.drawable.icon_language, "language"));
        setting_data.add(new SideMenu(getString(R.string.parental_control), R.drawable.icon_lock, "parental control"));
        setting_data.add(new SideMenu(getString(R.string.hide_live_categories), R.drawable.icon_hiding, "hide live categories"));
        setting_data.add(new SideMenu(getString(R.string.add_live_categories), R.drawable.icon_hiding, "add live categories"));
        setting_data.add(new SideMenu(getString(R.string.record_storage), R.drawable.recording_icon, "record storage"));
        setting_data.add(new SideMenu(getString(R.string.auto_start), R.drawable.icon_auto, "auto start"));
        setting_data.add(new SideMenu(getString(R.string.osd_time), R.drawable.icon_osd, "osd time"));
        setting_data.add(new SideMenu(getString(R.string.delete_cache), R.drawable.ic_delete_sweep, "delete cache"));

        fragmentList = new ArrayList<>();
        fragmentList.add(new LanguageFragment());
        fragmentList.add(new ParentalControlFragment());
        fragmentList.add(new HideLiveCategoryFragment());
        fragmentList.add(new AddChannelToHomeFragment());
        fragmentList.add(new SelectRecordStorageFragment());
        fragmentList.add(new AutoStartFragment());
        fragmentList.add(new OsdTimeFragment());
        fragmentList.add(new DeleteCacheFragment());
    }

    /**
     * Each switch replaces whatever occupies the content frame and adds to the child back stack.
     * Commit with state loss allowed lets the switch happen even after the host's state is saved,
     * at the cost of the switch being lost on restore.
     */
    private void changeFragment(Fragment fragment) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        childFragmentManager.beginTransaction()
                .replace(R.id.frame_layout, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean myOnKeyDown(@NonNull KeyEvent event) {
        // Only key-up events are handled here. Key-down events return false at once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            Log.e("setting_key", event.getKeyCode() + "");
            switch (event.getKeyCode()) {

            }

            // Children are asked in list order, and only visible ones are asked. Since one child
            // at a time fills the content frame, normally just the shown page sees the key. The
            // settings pages here all return false, so the key ends up unhandled.
            for (MyFragment f : fragmentList) {
                if (f.isVisible()) {
                    if (f.myOnKeyDown(event))
                        return true;
                }
            }

        }
        return false;
    }
}
