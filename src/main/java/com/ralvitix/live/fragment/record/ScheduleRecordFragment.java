/*
 * Shows upcoming scheduled recordings grouped under date headers, and lets the user delete one or
 * view its details. getRecordingList runs on an io thread: it reads the stored recordings through
 * SharedPreferenceHelper, keeps those whose start date is later than now, and fills
 * generateHashMap keyed by date string. getAllRecordingModels then turns that map into sorted
 * header rows on the main thread. A delete rewrites the stored list, repeats the same load and
 * cancels the matching alarm. The subscription field holds the latest load so that onStop and
 * onDestroy can dispose it.
 */
package com.ralvitix.live.fragment.record;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.R;
import com.ralvitix.live.adapter.AllRecordRecyclerAdapter;
import com.ralvitix.live.fragment.MyFragment;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.AllRecordingModel;
import com.ralvitix.live.models.RecordingModel;
import com.ralvitix.live.services.MyReceiver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class ScheduleRecordFragment extends MyFragment {
    SharedPreferenceHelper sharedPreferenceHelper;
    RecyclerView record_recycler ;
    AllRecordRecyclerAdapter adapter;
    TextView txt_program,txt_time,txt_description;
    private Disposable subscription;
    /**
     * Maps a date string to the upcoming recordings on that date. It is replaced on every
     * getRecordingList call and read afterwards by getAllRecordingModels.
     */
    private HashMap<String, List<RecordingModel>> generateHashMap;
    List<RecordingModel> recordingModels;
    List<AllRecordingModel> allRecordingModels;
    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_child,container,false);
        sharedPreferenceHelper=new SharedPreferenceHelper(getContext());
        record_recycler=view.findViewById(R.id.record_recycler);

        txt_program=view.findViewById(R.id.txt_program);
        txt_time=view.findViewById(R.id.txt_time);
        txt_description=view.findViewById(R.id.txt_description);
        // The adapter starts empty and is filled when the background load finishes. Action 1
        // deletes the recording, 2 shows its details, and any other value does nothing.
        adapter = new AllRecordRecyclerAdapter(getContext(), new ArrayList<>(), true, (recordingModel, date_position, item_position, action) -> {
            switch (action){
                case 1:
                    // Keeps every stored recording whose name differs from the chosen one,
                    // ignoring case. All recordings sharing that name are dropped together, so
                    // deleting "News" also drops "NEWS".
                    List<RecordingModel> remaining = new ArrayList<>();
                    List<RecordingModel> list = sharedPreferenceHelper.getSharedPreferenceRecordedModels();
                    for (RecordingModel model :list ){
                        if (!model.getName().equalsIgnoreCase(recordingModel.getName())){
                            remaining.add(model);
                        }
                    }

                    sharedPreferenceHelper.setSharedPreferenceRecordedModels(remaining);
                    // Reloads from the rewritten list. Unlike the first load, this one sets the
                    // rows even when none remain, so the list empties after the last upcoming
                    // recording is deleted.
                    subscription = Observable.fromCallable(this::getRecordingList)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(recordingModels -> {
                                allRecordingModels = getAllRecordingModels();
                                adapter.setDatas(allRecordingModels);
                            });
                    // The alarm is cancelled by rebuilding a broadcast PendingIntent for the same
                    // receiver intent, with the recording's request id as request code.
                    // AlarmManager cancels alarms whose PendingIntent matches on both.
                    AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(getContext(), MyReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), recordingModel.getRequest_id(), intent, 0);
                    alarmManager.cancel(pendingIntent);
                    break;
                case 2:
                    showRecordDescription(recordingModel);
                    break;

            }


            return null;
        });
        record_recycler.setAdapter(adapter);
        record_recycler.setLayoutManager(new LinearLayoutManager(getContext()));



        //set Data
        subscription = Observable.fromCallable(this::getRecordingList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(recordingModels -> {
                    // The emitted list is ignored. Rows come from generateHashMap, which
                    // getRecordingList fills as a side effect on the io thread.
                    allRecordingModels = getAllRecordingModels();
                    // An empty result leaves the adapter with its initial empty list.
                    if (allRecordingModels.size() > 0)
                        adapter.setDatas(allRecordingModels);
                });

        return view;
    }

    /**
     * Fills the three detail views from the chosen recording; no shown code clears them
     * afterwards.
     */
    private void showRecordDescription(RecordingModel recordingModel) {
        txt_program.setText(recordingModel.getProgram());
        txt_time.setText(recordingModel.getTime());
        txt_description.setText(recordingModel.getDescription());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing stops a pending load result from reaching views that may be gone. The same
        // check in onDestroy does nothing once the subscription is already disposed.
        if (subscription != null && !subscription.isDisposed())
            subscription.dispose();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isDisposed())
            subscription.dispose();
    }
    /**
     * Builds one AllRecordingModel per date key and needs getRecordingList to have run first.
     * TreeSet orders the keys as plain strings, so headers come out in chronological order only if
     * the date format sorts that way.
     */
    private List<AllRecordingModel> getAllRecordingModels() {
        List<AllRecordingModel> recordingModels = new ArrayList<>();
        final TreeSet<String> dates = new TreeSet<>(generateHashMap.keySet());
        for (final String date : dates) {
            AllRecordingModel model = new AllRecordingModel();
            model.setName(date);
            model.setRecordingModels(generateHashMap.get(date));
            recordingModels.add(model);
        }
        return recordingModels;
    }
    private List<RecordingModel> getRecordingList(){
        // Rebuilds both the list and the map from scratch, so a reload after a delete never keeps
        // removed entries.
        recordingModels=new ArrayList<>();
        List<RecordingModel> sp_list =sharedPreferenceHelper.getSharedPreferenceRecordedModels();
        generateHashMap = new HashMap<>();

            for (int i=0 ; i < sp_list.size();i++){
                // Only starts strictly after the current moment count, because after is strict. A
                // recording starting exactly now or earlier is left out of both the list and the
                // map.
                if (sp_list.get(i).getStartDate().after(new Date())){
                    recordingModels.add(sp_list.get(i));
                    // group upcoming recordings by their date
                    List<RecordingModel> dateModels = generateHashMap.get(sp_list.get(i).getDate());
                    if (dateModels == null) {
                        dateModels = new ArrayList<>();
                        generateHashMap.put(sp_list.get(i).getDate(),dateModels);
                    }
                    dateModels.add(sp_list.get(i));
                }
            }


     return recordingModels;
    }
}
