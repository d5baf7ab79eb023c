/*
 * Lists recordings that exist both in storage and in the recordings saved in shared preferences,
 * grouped by date, and lets the user play, delete or inspect one. onCreateView picks the storage
 * folder from the storage option, builds the adapter with an action callback, and runs
 * getRecordingList on the io scheduler. getRecordingList rescans a local folder or an FTP server
 * listing, keeps the scan in files or ftpFiles, and refills generateHashMap. getAllRecordingModels
 * then turns that map into the date groups the adapter shows. Deletes look names up in the last
 * scan and then trigger a full rescan.
 */
package com.ralvitix.live.fragment.record;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.R;
import com.ralvitix.live.activity.LivePlayerActivity;
import com.ralvitix.live.adapter.AllRecordRecyclerAdapter;
import com.ralvitix.live.fragment.MyFragment;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.AllRecordingModel;
import com.ralvitix.live.models.Configuration;
import com.ralvitix.live.models.RecordingModel;
import com.ralvitix.live.models.User;
import com.ralvitix.live.utils.Function;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class RecordChildFragment extends MyFragment {
    RecyclerView record_recycler;
    TextView txt_program, txt_time, txt_description;
    AllRecordRecyclerAdapter adapter;
    /**
     * Both lists hold the result of the last scan only; deleteFile and deleteFtpFile search them,
     * so they find only files that getRecordingList has already seen.
     */
    List<File> files = new ArrayList<>();
    List<FTPFile> ftpFiles = new ArrayList<>();
    List<RecordingModel> recordingModels;
    List<AllRecordingModel> allRecordingModels;
    private Disposable subscription;
    SharedPreferenceHelper sharedPreferenceHelper;
    User user = new User();
    Configuration configuration;
    private String absolutePath;
    ProgressDialog progressDialog;
    /**
     * Maps a recording's date string to the recordings matched for that date. getRecordingList
     * replaces it on the io thread, and getAllRecordingModels reads it on the main thread after
     * that work ends.
     */
    private HashMap<String, List<RecordingModel>> generateHashMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_child, container, false);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        user = sharedPreferenceHelper.getSharedPreferenceUser();
        configuration = sharedPreferenceHelper.getConfiguration();
        progressDialog = new ProgressDialog(getContext());
        // Option 2 reads from Function.getUSB() plus "/pvr". Option 0 and every other value use an
        // app-named folder under Downloads. For other values the dialog shown here is dismissed by
        // the first listing's subscriber.
        if (sharedPreferenceHelper.getSharedPreferenceStorageOption() == 2) {
            absolutePath = Function.getUSB() + "/pvr";
        } else if (sharedPreferenceHelper.getSharedPreferenceStorageOption() == 0) {
            absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getActivity().getString(R.string.app_name);
        } else {
            absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getActivity().getString(R.string.app_name);
            progressDialog.setMessage("Downloading...");
            progressDialog.show();
        }
        record_recycler = view.findViewById(R.id.record_recycler);
        txt_program = view.findViewById(R.id.txt_program);
        txt_time = view.findViewById(R.id.txt_time);
        txt_description = view.findViewById(R.id.txt_description);

        // Action 0 plays, 1 deletes and 2 shows the description. date_position indexes
        // allRecordingModels, so the adapter must be showing the list that field last received.
        adapter = new AllRecordRecyclerAdapter(getContext(), new ArrayList<>(), false, (recordingModel, date_position, item_position, action) -> {
            switch (action) {
                case 0:
                    List<RecordingModel> recordingModels = allRecordingModels.get(date_position).getRecordingModels();
                    // The whole date group goes to the player through shared preferences, not the
                    // intent; item_pos is the clicked item's position as the adapter reports it.
                    sharedPreferenceHelper.setSharedPreferenceCurrentRecordModels(recordingModels);
                    Intent intent = new Intent(getContext(), LivePlayerActivity.class);
                    intent.putExtra("item_pos", item_position);
                    intent.putExtra("is_catch", false);
                    startActivity(intent);
                    break;
                case 1:
                    progressDialog.setMessage("Deleting...");
                    progressDialog.show();
                    // Local deletes run here on the main thread before the rescan starts. FTP
                    // deletes wait for the io callable below.
                    if (sharedPreferenceHelper.getSharedPreferenceStorageOption() != 1) {
                        deleteFile(recordingModel);
                    }

                    // The listing is rebuilt from scratch after the delete, on the io scheduler,
                    // where the FTP delete runs first because it is network work. An earlier
                    // listing still running is disposed, as onStop and onDestroy dispose only the
                    // subscription this field holds last.
                    if (subscription != null) subscription.dispose();
                    subscription = Observable.fromCallable(() -> {
                                if (sharedPreferenceHelper.getSharedPreferenceStorageOption() == 1) {
                                    deleteFtpFile(recordingModel);
                                }
                                return getRecordingList();
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(models -> {
                                progressDialog.dismiss();
                                // setDatas is called even with no groups, so deleting the last
                                // recording empties the list on screen.
                                allRecordingModels = getAllRecordingModels();
                                adapter.setDatas(allRecordingModels);
                            });
                    break;
                case 2:
                    showRecordDescription(recordingModel);
                    break;
            }
            return null;
        });
        record_recycler.setAdapter(adapter);
        record_recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // Runs on the io scheduler because it scans the file system or an FTP server. The returned
        // list is not used; the subscriber reads generateHashMap, which getRecordingList fills as
        // a side effect.
        subscription = Observable.fromCallable(this::getRecordingList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(recordingModels -> {
                    allRecordingModels = getAllRecordingModels();
                    progressDialog.dismiss();
                    // On an empty result the adapter keeps the empty list it was built with.
                    if (allRecordingModels.size() > 0)
                        adapter.setDatas(allRecordingModels);
                });

        return view;
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    /**
     * Must run only after getRecordingList has assigned generateHashMap. Groups are ordered by
     * TreeSet string order, so a key "10" sorts before "9".
     */
    private List<AllRecordingModel> getAllRecordingModels() {
        List<AllRecordingModel> models = new ArrayList<>();
        final TreeSet<String> keySet = new TreeSet<>(generateHashMap.keySet());
        for (String key : keySet) {
            AllRecordingModel allRecordingModel = new AllRecordingModel();
            allRecordingModel.setName(key);
            allRecordingModel.setRecordingModels(generateHashMap.get(key));
            models.add(allRecordingModel);
        }
        return models;
    }

    /**
     * Returns the matched recordings and, as side effects, replaces files or ftpFiles and
     * generateHashMap. It runs off the main thread through both subscriptions.
     */
    private List<RecordingModel> getRecordingList() {
        // With USB storage but no USB path, nothing is scanned and the map is emptied, so
        // getAllRecordingModels yields no groups.
        if (sharedPreferenceHelper.getSharedPreferenceStorageOption() == 2
                && Function.getUSB().isEmpty()) {
            generateHashMap = new HashMap<>();
            return new ArrayList<>();
        }


        if (sharedPreferenceHelper.getSharedPreferenceStorageOption() != 1) {
            files = getListFiles(new File(absolutePath));
            recordingModels = new ArrayList<>();

            // A file matches a saved recording when its name equals the saved name plus ".ts",
            // ignoring case; for example, saved "News" matches "news.TS". The match is a nested
            // loop, so a name found in two subfolders adds the same recording twice.
            List<RecordingModel> savedRecordings = sharedPreferenceHelper.getSharedPreferenceRecordedModels();
            generateHashMap = new HashMap<>();

            // match stored files against saved recordings, grouped by date
            if (files != null && files.size() > 0) {
                for (int i = 0; i < files.size(); i++) {
                    String file = files.get(i).getName();
                    Log.e("usb_name", file);
                    for (int j = 0; j < savedRecordings.size(); j++) {
                        Log.e("file_name", savedRecordings.get(j).getName());
                        if (file.equalsIgnoreCase(savedRecordings.get(j).getName() + ".ts")) {
                            // The saved object itself is changed, so its file_url now holds the
                            // absolute path of the matched file.
                            savedRecordings.get(j).setFile_url(files.get(i).getAbsolutePath());
                            recordingModels.add(savedRecordings.get(j));

                            // Groups are created on first use. Within a group, order follows the
                            // scan order of files and then of saved recordings.
                            List<RecordingModel> dateModels = generateHashMap.get(savedRecordings.get(j).getDate());
                            if (dateModels == null) {
                                dateModels = new ArrayList<>();
                                generateHashMap.put(savedRecordings.get(j).getDate(), dateModels);
                            }
                            dateModels.add(savedRecordings.get(j));
                        }
                    }
                }
            }

        } else {
            ftpFiles = getFtpFiles();
            recordingModels = new ArrayList<>();

            List<RecordingModel> savedRecordings = sharedPreferenceHelper.getSharedPreferenceRecordedModels();
            generateHashMap = new HashMap<>();

            // match FTP files against saved recordings, grouped by date
            if (ftpFiles != null && ftpFiles.size() > 0) {
                for (int i = 0; i < ftpFiles.size(); i++) {
                    String file = ftpFiles.get(i).getName();
                    Log.e("usb_name", file);
                    for (int j = 0; j < savedRecordings.size(); j++) {
                        Log.e("file_name", savedRecordings.get(j).getName());
                        if (file.equalsIgnoreCase(savedRecordings.get(j).getName() + ".ts")) {
                            // The link is built from the configured recording host, the user id
                            // and the file name. The multi-argument URI constructor
                            // percent-encodes illegal characters, so "rec 1.ts" becomes
                            // "rec%201.ts". If parsing fails, the recording is still added with
                            // its previous file_url.
                            String file_path = configuration.getRecording_host() + "/" + user.getUserId() + "/" + ftpFiles.get(i).getName();
                            try {
                                URL url = new URL(file_path);
                                URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
                                Log.e("path", uri.toString());

                                savedRecordings.get(j).setFile_url(uri.toString());
                            } catch (Exception ignored) {
                            }
                            recordingModels.add(savedRecordings.get(j));

                            List<RecordingModel> dateModels = generateHashMap.get(savedRecordings.get(j).getDate());
                            if (dateModels == null) {
                                dateModels = new ArrayList<>();
                                generateHashMap.put(savedRecordings.get(j).getDate(), dateModels);
                            }
                            dateModels.add(savedRecordings.get(j));
                        }
                    }
                }
            }
        }
        return recordingModels;
    }


    /**
     * Walks the tree depth first and collects ".ts" and ".temp" files. listFiles returns null for
     * a missing or unreadable folder, which yields an empty list.
     */
    private List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        try {
            File[] files = parentDir.listFiles();
            if (files != null && files.length > 0)
                for (File file : files) {
                    if (file.isDirectory()) {
                        inFiles.addAll(getListFiles(file));
                    } else {
                        if (file.getName().endsWith(".ts")) {
                            inFiles.add(file);
                        }

                        if (file.getName().endsWith(".temp")) {
                            // The file is renamed in its own folder. replace strips every ".temp",
                            // e.g. "a.ts.temp" becomes "a.ts". The File added below keeps its old
                            // name, so it matches only on a later scan.
                            file.renameTo(new File(file.getParentFile(), file.getName().replace(".temp", "")));
                            inFiles.add(file);
                        }
                    }
                }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return inFiles;
    }


    /**
     * Drops names made only of dots; for example, "." and ".." both become "" once dots are
     * removed.
     */
    private List<FTPFile> getFtpFiles() {
        List<FTPFile> inFiles = new ArrayList<>();
        FTPFile[] ftpFiles = getFtpFile();
        for (FTPFile file : ftpFiles) {
            if (!file.getName().replaceAll("\\.", "").isEmpty()) {
                inFiles.add(file);
            }
        }
        return inFiles;
    }

    /**
     * Lists the "/"+userId folder after a successful login. A failed connect or login returns the
     * empty array, and a disconnect is attempted in every case.
     */
    private FTPFile[] getFtpFile() {
        String host = sharedPreferenceHelper.getSharedPreferenceFtpHost();
        String ftpUser = sharedPreferenceHelper.getSharedPreferenceFtpUser();
        String pass = sharedPreferenceHelper.getSharedPreferenceFtpPass();
        FTPFile[] files = new FTPFile[0];
        try {
            FTPClient ftp = new FTPClient();
            try {
                ftp.connect(host);
                boolean loginSuccess = ftp.login(ftpUser, pass);
                if (loginSuccess) {
                    String folder_name = "/" + user.getUserId();
                    files = ftp.listFiles(folder_name);
                    ftp.logout();

                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    ftp.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        }

        return files;
    }


    /**
     * Deletes the first scanned file whose name matches. It then tries the canonical path and then
     * Context.deleteFile by bare name. The entry is removed from files, with a toast, only on the
     * two branches where the file no longer exists afterwards.
     */
    private void deleteFile(RecordingModel recordingModel) {

        int file_pos = -1;
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getName().equalsIgnoreCase(recordingModel.getName() + ".ts")) {
                file_pos = i;
                break;
            }
        }
        if (file_pos != -1) {
            try {
                File file = files.get(file_pos);
                file.delete();
                if (file.exists()) {
                    file.getCanonicalFile().delete();
                    if (file.exists()) {
                        getContext().deleteFile(file.getName());
                    } else {
                        files.remove(file_pos);
                        Toast.makeText(getContext(), getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    files.remove(file_pos);
                    Toast.makeText(getContext(), getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs on the io thread inside the delete callable. The path joins the same "/"+userId folder
     * that getFtpFile listed with the scanned name. Passive mode and binary type are set only
     * after a successful login, but the delete is sent either way.
     */
    private void deleteFtpFile(RecordingModel recordingModel) {
        int ftp_file_pos = -1;
        for (int i = 0; i < ftpFiles.size(); i++) {
            if (ftpFiles.get(i).getName().equalsIgnoreCase(recordingModel.getName() + ".ts")) {
                ftp_file_pos = i;
                break;
            }
        }
        if (ftp_file_pos != -1) {
            String host = sharedPreferenceHelper.getSharedPreferenceFtpHost();
            String ftpUser = sharedPreferenceHelper.getSharedPreferenceFtpUser();
            String pass = sharedPreferenceHelper.getSharedPreferenceFtpPass();
            FTPClient ftp = null;
            try {
                ftp = new FTPClient();
                ftp.connect(host);
                boolean loginSuccess = ftp.login(ftpUser, pass);
                if (loginSuccess) {
                    ftp.enterLocalPassiveMode();
                    ftp.setFileType(FTP.BINARY_FILE_TYPE);
                }

                String pathToDelete = "/" + user.getUserId() + "/" + ftpFiles.get(ftp_file_pos).getName();
                ftp.deleteFile(pathToDelete);
                ftp.logout();
                ftp.disconnect();
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            } finally {
                progressDialog.dismiss();
                try {
                    ftp.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Handles action 2 by filling the three detail views from the chosen recording.
     */
    private void showRecordDescription(RecordingModel recordingModel) {
        txt_program.setText(recordingModel.getProgram());
        txt_time.setText(recordingModel.getTime());
        txt_description.setText(recordingModel.getDescription());
    }
}
