/*
 * Lists live categories with check boxes and publishes or removes a matching channel on the TV
 * home screen when a box is toggled. On creation it reads the saved added-category ids and the
 * stored categories, builds the rows, and starts LoadPublishedChannels. That task's callback
 * stores each already published channel id on the matching CategoryModel. Checking a row runs
 * AddChannelInBackground, which creates the channel through SampleTvProvider, saves selectedIds
 * and asks the system to make the channel browsable. Unchecking runs RemoveChannelInBackground,
 * which deletes by the stored published id. Row positions index the category arrays and
 * categoryModels alike, so all three must stay aligned.
 */
package com.ralvitix.live.fragment.settings;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.tv.TvContract;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.R;
import com.ralvitix.live.adapter.HideCategoryRecyclerAdapter;
import com.ralvitix.live.apps.Constants;
import com.ralvitix.live.apps.LiveVerticalGridView;
import com.ralvitix.live.fragment.MyFragment;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.CategoryModel;
import com.ralvitix.live.tvhome.LoadPublishedChannels;
import com.ralvitix.live.tvhome.SampleTvProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddChannelToHomeFragment extends MyFragment implements LoadPublishedChannels.Listener {
    private static String TAG = "AddChannelToHomeFragment";

    /**
     * Request code passed with the browsable-channel request.
     */
    private static final int ADD_CHANNEL_REQUEST = 1;
    SharedPreferenceHelper sharedPreferenceHelper;
    LiveVerticalGridView category_list;
    String category_names[];
    String category_ids[];
    boolean checkedItems[];
    /**
     * Ids of categories added to the home screen. They are loaded from preferences and saved again
     * after each add or remove task finishes.
     */
    List<String> selectedIds=new ArrayList<>();
    List<CategoryModel> categoryModels=new ArrayList<>();
    HideCategoryRecyclerAdapter adapter;
    ProgressDialog progressDialog;
    ProgressBar progressBar;
    private AsyncTask mLoadPublishedChannelsTask;
    private boolean mPlaylistsLoadedFromServer = false;
    /**
     * Published channels from the last load, keyed by the id that matches CategoryModel.getId.
     */
    Map<String, LoadPublishedChannels.ChannelPlaylistId> mPublishedChannels = new HashMap<>();

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_home,container,false);
        category_list=view.findViewById(R.id.category_list);
        progressBar=view.findViewById(R.id.progress_bar);
        sharedPreferenceHelper =new SharedPreferenceHelper(getContext());
        selectedIds =sharedPreferenceHelper.getSharedPreferenceAddedCategory();
        categoryModels=sharedPreferenceHelper.getSharedPreferenceLiveCategory();
        // Drops the first three stored categories and puts a Favorites model first. Index 0 is
        // then Favorites, and index k from 1 up is stored category k+2.
        categoryModels=categoryModels.subList(3,categoryModels.size());
        categoryModels.add(0,new CategoryModel(Constants.fav_id,Constants.Favorites));
        // The flag is set just before the call, so the load always starts here.
        mPlaylistsLoadedFromServer=true;
        loadPublishedChannelsIfReady();
        // There are two fewer rows than stored categories. Row 0 is stored category 1, and row i
        // from 1 up is stored category i+2. For example, 8 stored categories give 6 rows taken
        // from indices 1, 3, 4, 5, 6 and 7. This lines up with categoryModels, whose index 0 is
        // the Favorites model.
        category_names=new String[sharedPreferenceHelper.getSharedPreferenceLiveCategory().size()-2];
        category_ids=new String[sharedPreferenceHelper.getSharedPreferenceLiveCategory().size()-2];
        checkedItems=new boolean[category_names.length];
        for (int i=0;i<sharedPreferenceHelper.getSharedPreferenceLiveCategory().size()-2;i++){
            CategoryModel categoryModel;
            if (i==0){
                categoryModel=sharedPreferenceHelper.getSharedPreferenceLiveCategory().get(1);
            }else{
                categoryModel=sharedPreferenceHelper.getSharedPreferenceLiveCategory().get(i+2);
            }
            category_names[i]=categoryModel.getName();
            category_ids[i]=categoryModel.getId();
            // A row starts checked when its id is among the saved added ids.
            checkedItems[i]=selectedIds.contains(categoryModel.getId());
        }
        adapter = new HideCategoryRecyclerAdapter(category_names, checkedItems, (position, is_checked) -> {
            // Toggles act only while the progress bar is GONE; otherwise the click changes nothing
            // here.
            if (progressBar.getVisibility() == View.GONE) {
                if (is_checked) {
                    if(!selectedIds.contains(category_ids[position])) {
                        // The contains check keeps the id from being listed twice, and the removal
                        // below drops every copy.
                        selectedIds.add(category_ids[position]);
                    }
                    addChannelToHomeScreen(position);
                }else {
                    if(selectedIds.contains(category_ids[position])) {
                        selectedIds.removeAll(Collections.singletonList(category_ids[position]));
                    }
                    removeChannelFromHomeScreen(position);
                }
            }
            return null;
        });
        category_list.setAdapter(adapter);
        category_list.setSelectedPosition(0);
        category_list.setNumColumns(1);
        category_list.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener replace the remembered view. Each new
        // selection clears the selected state of the previous row and sets it on the new one, so
        // at most one row shows as selected.
        final View[] previousSelectedView = {null};
        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if(previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                if(child != null) {
                    previousSelectedView[0]=child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });




        return view;
    }
    private void loadPublishedChannelsIfReady() {
        if (!mPlaylistsLoadedFromServer) {
            return;
        }
        // Cancels any earlier load, with interruption, before starting a new one.
        cleanUpLoadChannelsTask();
        mLoadPublishedChannelsTask = new LoadPublishedChannels(getActivity(), this)
                .execute();
    }
    private void cleanUpLoadChannelsTask() {
        if (mLoadPublishedChannelsTask != null) {
            mLoadPublishedChannelsTask.cancel(true);
            mLoadPublishedChannelsTask = null;
        }
    }

    @Override
    public void onPublishedChannelsLoaded(List<LoadPublishedChannels.ChannelPlaylistId> channelIds) {
        // Rebuilds the lookup from the new result, so channels no longer published drop out.
        mPublishedChannels.clear();
        for (LoadPublishedChannels.ChannelPlaylistId c : channelIds) {
            mPublishedChannels.put(c.getmId(), c);
        }
        // Categories without a published channel keep whatever published id they already had.
        // Matched ones get the channel id that the remove task uses later.
        for (CategoryModel categoryModel : categoryModels) {
            LoadPublishedChannels.ChannelPlaylistId c =
                    mPublishedChannels.get(categoryModel.getId());
            if (c == null) {
                continue;
            }
            categoryModel.setSetChannelPublishedId(c.getmChannelId());
            Map<String, ClipData> programs = new HashMap<>();
            for (LoadPublishedChannels.ProgramClipId programClipId :
                    c.getmProgramClipIds()) {
                programs.put(programClipId.getmId(), new ClipData(programClipId.getmProgramId(), programClipId.getmViewCount()));
            }
        }
    }
    private void addChannelToHomeScreen(int position) {
        Log.e("category_id", category_ids[position]);
        // Passes the CategoryModel at the same position, which for row 0 is the Favorites model
        // built in onCreateView.
        new AddChannelInBackground().execute(categoryModels.get(position));

    }
    private void removeChannelFromHomeScreen(int position) {
        Log.e("category_id", category_ids[position]);
        new RemoveChannelInBackground().execute(categoryModels.get(position));

    }
    private final class AddChannelInBackground extends AsyncTask<CategoryModel, Void, Long> {
        @Override
        protected void onPreExecute() {
            // The dialog is shown on the main thread before the background add and dismissed in
            // onPostExecute.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle("Add Live To Home");
            progressDialog.setMessage("Adding...");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(CategoryModel... categories) {
            // Runs off the main thread; the returned Long is the new channel id sent in the
            // browsable request.
            return SampleTvProvider.addChannel(getContext(),categories[0]);
        }

        @Override
        protected void onPostExecute(Long channelId) {
            progressDialog.dismiss();
            // selectedIds already holds the new id from the toggle, but it is saved only once the
            // add has finished.
            sharedPreferenceHelper.setSharedPreferenceAddedCategory(selectedIds);
            Intent intent = new Intent(TvContract.ACTION_REQUEST_CHANNEL_BROWSABLE);
            intent.putExtra(TvContract.EXTRA_CHANNEL_ID, channelId);

            try {
                // The result comes back under ADD_CHANNEL_REQUEST. If no activity can handle the
                // request, the error is logged and the saved ids stay written.
                startActivityForResult(intent, ADD_CHANNEL_REQUEST);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "could not start add channel approval UI", e);
            }
        }
    }
    private final class RemoveChannelInBackground extends AsyncTask<CategoryModel, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(CategoryModel... categories) {
            // Deletes by the published id that onPublishedChannelsLoaded stored on the model.
            SampleTvProvider.deleteChannel(getActivity(),categories[0].getSetChannelPublishedId());
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Saves selectedIds, which lost the id at toggle time, after the delete finishes.
            sharedPreferenceHelper.setSharedPreferenceAddedCategory(selectedIds);
            super.onPostExecute(unused);
        }
    }
    /**
     * Pairs a program id with a view count; equal pairs compare equal and hash alike.
     */
    private static final class ClipData {
         long programId;
         int viewCount;

        ClipData(long programId, int viewCount) {
            this.programId = programId;
            this.viewCount = viewCount;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ClipData)) {
                return false;
            }
            ClipData clipData = (ClipData) o;
            return programId == clipData.programId &&
                    viewCount == clipData.viewCount;
        }

        @Override
        public int hashCode() {
            int result = 17;
            // Folds the 64-bit id into 32 bits by XORing its halves, then adds the count. For
            // example, programId 5 and viewCount 2 give 17 + 5 + 2 = 24.
            result += (int) (programId ^ (programId >>> 32));
            result += viewCount;
            return result;
        }
    }

}
