/*
 * Picks the earliest saved recording that starts after the current time and streams its URL into a
 * .ts file, either in an app-named folder under the public Downloads directory or, for storage
 * option 2, in a pvr folder on USB. A main-thread timer pauses the download when the schedule's
 * end is reached. The pause listener then gives the file its final name and, for storage option 1,
 * hands it to uploadFile. uploadFile runs uploadToFtp on an I/O thread and deletes the local copy
 * only after a successful transfer. Fields set in onHandleIntent are read later by these
 * callbacks.
 */
package com.ralvitix.live.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.ralvitix.live.R;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.RecordingModel;
import com.ralvitix.live.models.User;
import com.ralvitix.live.utils.Function;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Records one scheduled stream to local storage, ends it by pausing at the recording's end,
 * and for storage option 1 uploads the finished file over FTP.
 */
public class DownloadService extends IntentService {

    /**
     * Saved schedule, sorted in place by onHandleIntent.
     */
    List<RecordingModel> recordingModelList;
    /**
     * Directory the stream is written to, and where the pause listener looks for the finished
     * file.
     */
    String absolutePath;
    RecordingModel current_model = null;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Replaced from preferences in onHandleIntent; its user id names the FTP folder.
     */
    User user = new User();

    private DownloadService mContext = this;

    public DownloadService() {
        super("DownloadService");
    }

    private Disposable subscription;

    @Override
    protected void onHandleIntent(Intent intent) {
        sharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        user = sharedPreferenceHelper.getSharedPreferenceUser();
        recordingModelList = sharedPreferenceHelper.getSharedPreferenceRecordedModels();
        // Every storage option other than 2, option 1 (FTP) included, records to the Downloads
        // folder first.
        if (sharedPreferenceHelper.getSharedPreferenceStorageOption() != 2){
            absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + mContext.getString(R.string.app_name);
        }else{
            absolutePath = Function.getUSB() + "/pvr";
        }
        // Sorts by start date with the earliest first, so the loop below picks the next future
        // recording, the one whose alarm has just fired.
        Collections.sort(recordingModelList, (o1, o2) -> o1.getStartDate().compareTo(o2.getStartDate()));
        for (RecordingModel recordingModel : recordingModelList) {
            // Strictly after now: with starts of 19:00 and 20:00 and the clock at 19:59, the 20:00
            // recording is chosen, and one starting exactly now is skipped.
            if (recordingModel.getStartDate().after(new Date())) {
                current_model = recordingModel;
                break;
            }
        }

        // Stays null when no saved recording lies ahead, and then nothing is downloaded.
        if (current_model != null) {
            startDownload(current_model);
        }
    }


    private void startDownload(RecordingModel recordingModel) {
        // The alarm fires a minute before the start, so the span runs from now to the schedule's
        // end: its start plus its duration in minutes.
        long span = recordingModel.getStartDate().getTime() + 1000L * 60 * recordingModel.getDuration() - System.currentTimeMillis();
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(30000)
                .setConnectTimeout(30000)
                .build();
        // Example: a start of 20:00, a duration of 30 and a current time of 19:59 give a span of
        // 31 minutes, 1,860,000 ms.
        Log.e("start", "download_start" + span);
        // Set up before the download call below, with 30-second connect and read timeouts.
        PRDownloader.initialize(mContext, config);
        String fileName = recordingModel.getName() + ".ts";
        int downloadId = PRDownloader.download(recordingModel.getUrl(), absolutePath, fileName)
                .build()
                .setOnStartOrResumeListener(() -> {

                })
                .setOnPauseListener(() -> {
                    // The unfinished data sits under the name plus .temp; renaming it to the .ts
                    // name gives the finished recording its final name.
                    File tempFile = new File(absolutePath, fileName + ".temp");
                    File file = new File(absolutePath, fileName);
                    tempFile.renameTo(file);
                    if (sharedPreferenceHelper.getSharedPreferenceStorageOption() == 1){
                        uploadFile(file, fileName);
                    }
                })
                .setOnCancelListener(() -> {

                })
                .setOnProgressListener(progress -> {

                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // A failed recording only shows a short message; no retry is made and
                        // nothing is uploaded.
                        Toast.makeText(mContext, getString(R.string.record_error), Toast.LENGTH_SHORT).show();
                    }
                });
        // pausing ends the recording at the schedule's end
        // The main thread's handler: this service's own thread ends with onHandleIntent.
        new Handler(Looper.getMainLooper()).postDelayed(() -> PRDownloader.pause(downloadId), span);

    }

    private void uploadFile(File file, String file_name) {
        // The transfer runs on an I/O thread and its result is handled on the main thread; the
        // subscription is kept so onDestroy can dispose of it.
        subscription = Observable.fromCallable(() -> uploadToFtp(file, file_name))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> Log.e("error", "Throwable " + throwable.getMessage()))
                .subscribe(is_success -> {
                    // The local file is deleted only when uploadToFtp returns true; a false result
                    // keeps it on disk.
                    if (is_success)
                        deleteFile(file);
                });
    }

    /**
     * Tries the plain path, then the canonical path, then an app-private file of the same name,
     * stopping once the file is gone; any exception is ignored.
     */
    private void deleteFile(File file) {
        try {
            file.delete();
            if (file.exists()) {
                file.getCanonicalFile().delete();
                if (file.exists()) {
                    getApplicationContext().deleteFile(file.getName());
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Needs onHandleIntent to have loaded the preferences helper and the user first. Returns true
     * only when login and storeFile both succeed; a failed login, a failed store or any exception
     * gives false, and the connection is closed in every case.
     */
    public boolean uploadToFtp(File expPath, String file_name) {

        String host = sharedPreferenceHelper.getSharedPreferenceFtpHost();
        String userName = sharedPreferenceHelper.getSharedPreferenceFtpUser();
        String password = sharedPreferenceHelper.getSharedPreferenceFtpPass();

        FTPClient ftpClient = null;
        try {
            ftpClient = new FTPClient();
            ftpClient.connect(host);
            if (ftpClient.login(userName, password)) {
                ftpClient.enterLocalPassiveMode();
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                // Files go to a folder named after the user id at the server root, which is
                // created when changing into it fails.
                if (!ftpClient.changeWorkingDirectory("/"+ user.getUserId())) {
                    ftpClient.makeDirectory("/"+ user.getUserId());
                    ftpClient.changeWorkingDirectory("/"+ user.getUserId());
                }

                boolean done;
                // The stream is closed even when the transfer throws.
                try (FileInputStream fis = new FileInputStream(expPath)) {
                    done = ftpClient.storeFile("/"+ user.getUserId() +"/" + file_name, fis);
                }
                // Logout happens only after a successful login; the finally block disconnects
                // either way.
                ftpClient.logout();
                return done;

            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}
