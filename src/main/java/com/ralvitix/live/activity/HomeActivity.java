/*
 * Hosts the app's main screen: it loads the stored configuration, builds four fragments (live,
 * guide, record, settings) and swaps them into one frame. A settings menu dialog lets the user
 * jump to settings, open the DNS screen, reload the playlist or open the live channel's catch-up
 * guide. A customer-code dialog fetches a configuration as JSON, stores it and restarts at
 * DnsActivity. When Utils.isAmazon() is true, opening system settings can download an APK and hand
 * it to the package installer. Key events go first to whichever list fragment is visible, then to
 * the default dispatch.
 */
package com.ralvitix.live.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.google.gson.Gson;
import com.ralvitix.live.R;
import com.ralvitix.live.apps.FatCatTVApp;
import com.ralvitix.live.dialogfragment.ExitDlgFragment;
import com.ralvitix.live.dialogfragment.SettingOptionDlgFragment;
import com.ralvitix.live.fragment.EpgFragment;
import com.ralvitix.live.fragment.LiveFragment;
import com.ralvitix.live.fragment.MyFragment;
import com.ralvitix.live.fragment.record.RecordFragment;
import com.ralvitix.live.fragment.settings.SettingFragment;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.Configuration;
import com.ralvitix.live.utils.Utils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Extends BaseActivity, which supplies goToPlayList and stopEpgService and calls back doNextTask
 * with the playlist result.
 */
public class HomeActivity extends BaseActivity {

    /**
     * Other methods pick fragments by their position in this list, so the order set in onCreate
     * must not change. Index 0 is cast to LiveFragment, and index 3 is the settings screen.
     */
    public List<MyFragment> fragmentList;
    /**
     * Starts as the stored copy. It is replaced only when getConfiguration parses a new one.
     */
    Configuration configuration;
    SharedPreferenceHelper sharedPreferenceHelper;
    ExitDlgFragment exitDlgFragment;
    SettingOptionDlgFragment optionDlgFragment;
    /**
     * Holds the customer-code dialog, which showCustomerDlg assigns before any of its button
     * listeners can run.
     */
    AlertDialog dialog;
    /**
     * Made visible by refresh and hidden again in doNextTask.
     */
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        /*Adjust screen size to full screen  */
        Utils.FullScreenCall(HomeActivity.this);

        progressBar = findViewById(R.id.progress_bar);
        /* Initialize Shared Preference Helper */
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        configuration=sharedPreferenceHelper.getConfiguration();
        /* Add fragment to fragment list*/
        fragmentList = new ArrayList<>();
        // Because these instances are reused for every switch, each fragment keeps its own fields
        // between visits.
        fragmentList.add(new LiveFragment());
        fragmentList.add(new EpgFragment());
        fragmentList.add(new RecordFragment());
        fragmentList.add(new SettingFragment());

        /* Show First Fragment to screen*/
        changeFragment(fragmentList.get(0));
    }


    /**
     * The "fragment_option" tag marks the open menu. If a fragment with that tag already exists,
     * the method returns without building or showing a second menu.
     */
    public void showSettingOptionDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        Fragment prev = fm.findFragmentByTag("fragment_option");
        if (prev != null) {
            fragmentTransaction.remove(prev);
            fragmentTransaction.addToBackStack(null);
            return;
        }

        optionDlgFragment = new SettingOptionDlgFragment();
        // Positions map as 0 settings, 1 DNS screen, 2 reload, 3 catch-up. A position outside 0–3
        // does nothing.
        optionDlgFragment.setSelectItemClickListener(position -> {
            switch (position){
                case 3:
                    // The menu opens from the live screen: its playing channel's catch-up guide.
                    ((LiveFragment) fragmentList.get(0)).goToCatchupFragment();
                    break;
                case 2:
                    refresh();
                    break;
                // The "from_home" extra is set to true, and this activity finishes so it is not
                // left behind DnsActivity.
                case 1:
                    Intent intent=new Intent(HomeActivity.this, DnsActivity.class);
                    intent.putExtra("from_home",true);
                    startActivity(intent);
                    finish();
                    break;
                case 0:

                    changeFragment(fragmentList.get(3));
                    break;
            }


        });
        optionDlgFragment.show(fm, "fragment_option");
    }


    /**
     * When Utils.isAmazon() is true, the app named by the package string is launched if it is
     * installed. Otherwise it is downloaded and installed under the name "Setting". Other devices
     * open the standard settings screen.
     */
    private void goToSystemSetting() {
        if (Utils.isAmazon()) {
            // Check if the Setting app is installed
            boolean is_installed = Utils.isAppInstalled(this, "com.sett.fos.settings", 0);
            if (is_installed) { // Setting is installed
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.sett.fos.settings");
                startActivity(launchIntent);
            } else {
                // Download and install the Setting app
                install("http://downloads.example/test/settings.apk","Setting");
            }
        } else {
            Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
            // Request code 0 is the value onActivityResult checks for.
            startActivityForResult(i, 0);
        }
    }
    /**
     * The download starts only after WRITE_EXTERNAL_STORAGE is granted. On denial or a rationale
     * prompt the listener does nothing, so no download happens and no message is shown.
     */
    public void install(final String url, final String name) {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        downloadFile(url, name);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    }
                }).check();
    }

    /**
     * Shows a non-cancelable progress dialog that starts indeterminate. The file is saved as name
     * plus ".apk" in the public Downloads folder; for example, "Setting" becomes Setting.apk. The
     * completion and error callbacks are the only places that close the dialog.
     */
    private void downloadFile(final String url, final String name) {
        final ProgressDialog mProgressDialog;
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.request_download));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        final String fileName = name + ".apk";
        final String absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(30_000)
                .setConnectTimeout(30_000)
                .build();
        // The downloader is initialized on every call, with 30-second read and connect timeouts.
        PRDownloader.initialize(getApplicationContext(), config);
        PRDownloader.download(url, absolutePath, fileName).build()
                .setOnStartOrResumeListener(() -> {
                })
                .setOnPauseListener(() -> {
                })
                .setOnCancelListener(() -> {
                })
                .setOnProgressListener(progress -> {
                    // The first progress event switches the dialog from a spinner to a 0–100 bar.
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setMax(100);
                    // Multiplying before dividing keeps the percentage whole. For example,
                    // 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
                    mProgressDialog.setProgress((int) ((progress.currentBytes * 100) / progress.totalBytes));
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        mProgressDialog.dismiss();
                        // Rebuilds the same folder and file name the download was written to.
                        File file = new File(absolutePath, fileName);
                        executeFile(file);

                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // Failure closes the dialog and shows a toast. Nothing retries the
                        // download.
                        mProgressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Please check download url", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * On Android N and later, the file is shared through a FileProvider content URI with the
     * authority "com.ralvitix.live.provider" and a read grant. Older versions pass a plain file
     * URI. Any exception is only printed, so the user sees nothing when the installer cannot
     * start.
     */
    public void executeFile(File file) {
        Intent setupInstallIntent;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setupInstallIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                setupInstallIntent.setDataAndType(FileProvider.getUriForFile(this, "com.ralvitix.live" + ".provider", file), "application/vnd.android.package-archive");
                setupInstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                setupInstallIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(setupInstallIntent);
            } else {
                Uri uri = Uri.fromFile(file);
                setupInstallIntent = new Intent(Intent.ACTION_VIEW);
                setupInstallIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                setupInstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(setupInstallIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the playlist with the stored user. The true argument is passed through to
     * BaseActivity's goToPlayList.
     */
    private void refresh() {
        progressBar.setVisibility(View.VISIBLE);
        goToPlayList(sharedPreferenceHelper.getSharedPreferenceUser(),true);
    }

    /**
     * Runs when a playlist load finishes. It hides the spinner, and on failure it also stops the
     * EPG service before the authentication error toast. Both toasts are posted through
     * runOnUiThread.
     */
    @Override
    protected void doNextTask(boolean is_success) {
        progressBar.setVisibility(View.GONE);
        if (is_success)
            runOnUiThread(() -> Toasty.success(this, "Success", Toast.LENGTH_SHORT).show());
        else {
            stopEpgService();
            runOnUiThread(() -> Toasty.error(this, getString(R.string.authentication_error), Toast.LENGTH_SHORT, true).show());
        }
    }

    /**
     * Replaces whatever fills frame_layout and adds the change to the back stack.
     * commitAllowingStateLoss lets the switch go ahead even after the activity's state has been
     * saved, where a plain commit would throw.
     */
    private void changeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Uses the same tag guard as the settings menu, with the "fragment_alert" tag.
     */
    private void showExitDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        Fragment prev = fm.findFragmentByTag("fragment_alert");
        if (prev != null) {
            fragmentTransaction.remove(prev);
            fragmentTransaction.addToBackStack(null);
            return;
        }

        exitDlgFragment = new ExitDlgFragment();
        exitDlgFragment.setSelectButtonListener(id -> {
            switch (id) {
                case R.id.btn_ok:
                    // The media player is released only when the live fragment currently fills the
                    // frame. Other screens have no player to free.
                    if (getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof LiveFragment) {
                        LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout);
                        Objects.requireNonNull(liveFragment).releaseMediaPlayer();
                    }
                    // The task leaves the recents before the process ends.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The first app task is marked to be excluded from recents, so the task
                        // does not reappear after the process ends.
                        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        if (am != null) {
                            List<ActivityManager.AppTask> tasks = am.getAppTasks();
                            if (tasks != null && tasks.size() > 0) {
                                tasks.get(0).setExcludeFromRecents(true);
                            }
                        }
                        finishAndRemoveTask();
                    }
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
                case R.id.btn_cancel:
                    exitDlgFragment.dismiss();
                    // Cancel closes the dialog and also clears FatCatTVApp.is_first_lunch.
                    FatCatTVApp.is_first_lunch = false;
                    break;
            }
        });
        exitDlgFragment.show(fm, "fragment_alert");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code 0 from goToSystemSetting. It calls onResume directly so the
        // activity's resume logic runs again after settings return RESULT_OK.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            onResume();
        }
    }
    /**
     * Views of the customer-code dialog, reassigned each time showCustomerDlg inflates a new
     * layout.
     */
    EditText edtCustomer;
    TextView    txt_dns;
    Button      btnCancel,btnSave,btnSetting;

    /**
     * Builds a non-cancelable dialog that only its buttons can close. Save passes the typed code
     * to getConfiguration, Cancel just closes, and Setting closes the dialog and opens system
     * settings.
     */
    private void showCustomerDlg() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final View root = getLayoutInflater().inflate(R.layout.dlg_customer_login, null);
        alert.setView(root);
        root.findViewById(R.id.linAlertCodePin).setBackgroundColor(Color.parseColor("#36454F"));
        txt_dns = root.findViewById(R.id.txt_dns);
        txt_dns.setText(getString(R.string.customer));

        edtCustomer = root.findViewById(R.id.edit_customer);
        edtCustomer.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);

        btnCancel = root.findViewById(R.id.btnCancel);
        btnSave = root.findViewById(R.id.btnOk);
        btnSetting=root.findViewById(R.id.btnSetting);

        btnSave.setOnClickListener(view -> {
            dialog.dismiss();
            getConfiguration(edtCustomer.getText().toString());
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());

        btnSetting.setOnClickListener(v -> {
            dialog.dismiss();
            goToSystemSetting();
        });
        dialog = alert.create();
        dialog.setCancelable(false);
        dialog.setOnDismissListener(dialogInterface -> {
            // Dismissing restores the not-focusable flag and the immersive bars on the dialog's
            // window.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        });
        // The window is made not focusable before show(), so showing it does not bring the system
        // bars out of immersive mode. Focusability is cleared right after show(), so the text
        // field can take input.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    /**
     * Fetches the configuration JSON for the customer code through the app's client, in the
     * calling thread, and parses it with Gson. It then stores the configuration, the code and the
     * FTP host before restarting at DnsActivity. Any exception along the way, such as bad JSON or
     * a null result when getFtp_host is read, shows the error toast and reopens the dialog. The
     * user is asked again until a code works or they cancel.
     */
    public void getConfiguration(String customer)
    {
        try {
            String json=FatCatTVApp.instance.getIptvclient().getResponse(customer);
            Gson gson=new Gson();
            configuration=gson.fromJson(json,Configuration.class);
            sharedPreferenceHelper.setConfiguration(configuration);
            sharedPreferenceHelper.setSharedPreferenceCUSTOMER(customer);
            sharedPreferenceHelper.setSharedPreferenceFtpHost(configuration.getFtp_host());
            Intent intent = new Intent(this, DnsActivity.class);
            startActivity(intent);
            finish();
        }catch (Exception ex)
        {
            Toasty.error(this, getString(R.string.error_config), Toast.LENGTH_SHORT, true).show();
            showCustomerDlg();
        }
    }

    /**
     * Only key-down and key-up events are offered. Fragments are tried in list order, and the
     * first visible one whose myOnKeyDown returns true consumes the event. If none does, the
     * default dispatch handles it.
     */
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Key-up goes to the fragments too: the record and settings screens act on it.
        if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP) {
            for (MyFragment fragment : fragmentList) {
                if (fragment.isVisible() && fragment.myOnKeyDown(event))
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
