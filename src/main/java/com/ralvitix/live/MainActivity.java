/*
 * Runs once per launch. onCreate stores the device address, then either shows the customer dialog
 * or fetches that customer's configuration straight away. getConfiguration saves the result and
 * goes either to the update dialog or to goNext. goNext turns an incoming link into saved
 * positions before choosing the next screen and finishing. The configuration field is shared
 * between getConfiguration and the update listener, and dialog holds the customer dialog last
 * built.
 */
package com.ralvitix.live;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.google.gson.Gson;
import com.ralvitix.live.activity.Connecting;
import com.ralvitix.live.activity.DnsActivity;
import com.ralvitix.live.apps.Constants;
import com.ralvitix.live.apps.FatCatTVApp;
import com.ralvitix.live.apps.GetRealmModels;
import com.ralvitix.live.dialog.UpdateDlg;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.CategoryModel;
import com.ralvitix.live.models.Configuration;
import com.ralvitix.live.models.EPGChannel;
import com.ralvitix.live.models.LiveChannelWithEpgModel;
import com.ralvitix.live.tvhome.SampleTvProvider;
import com.ralvitix.live.utils.Function;
import com.ralvitix.live.utils.Utils;

import java.io.File;
import java.net.NetworkInterface;
import java.util.List;

import es.dmoral.toasty.Toasty;

/**
 * The launcher: it loads the customer's configuration (asking for the customer code when none is
 * stored), offers a newer version, then opens the last portal through Connecting or the portal
 * list. A live://com.ralvitix.live/playvideo/<stream_id> link opens that channel.
 */
public class MainActivity extends AppCompatActivity {

    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Set by getConfiguration; the update dialog's listener reads it later to get the APK link.
     */
    Configuration configuration;
    /**
     * Reassigned by every showCustomerDlg; the button handlers dismiss whatever this field holds
     * when they are clicked.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Utils.FullScreenCall(this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        // Written on every launch before either branch, so the stored address is set even when the
        // customer dialog is shown.
        sharedPreferenceHelper.setSharedPreferenceMacAddress(getMacAddress());

        String customer = sharedPreferenceHelper.getSharedPreferenceCUSTOMER();
        // Both null and empty mean no code has been stored yet.
        if (customer == null || customer.isEmpty()) {
            showCustomerDlg();
        } else {
            getConfiguration(customer);
        }
    }

    /**
     * Tries eth0 before wlan0 and returns the first interface that reports a hardware address; a
     * lookup that throws moves on to the next name.
     */
    private static String getMacAddress() {
        for (String name : new String[]{"eth0", "wlan0"}) {
            try {
                NetworkInterface networkInterface = NetworkInterface.getByName(name);
                byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
                if (mac == null) continue;
                StringBuilder text = new StringBuilder();
                // Each byte becomes two upper-case hex digits joined by colons; for example bytes
                // 0x0A and 0xFF give 0A:FF, and %02X prints a negative byte as its unsigned
                // two-digit form.
                for (byte b : mac) text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", b));
                return text.toString();
            } catch (Exception ignored) {
            }
        }
        // Returned when neither interface yields an address, so the stored value is never null.
        return "02:00:00:00:00:00";
    }

    private void showCustomerDlg() {
        View root = getLayoutInflater().inflate(R.layout.dlg_customer_login, null);
        root.findViewById(R.id.linAlertCodePin).setBackgroundColor(Color.parseColor("#36454F"));
        ((TextView) root.findViewById(R.id.txt_dns)).setText(getString(R.string.customer));
        EditText edtCustomer = root.findViewById(R.id.edit_customer);
        edtCustomer.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        // Not cancelable, so back or an outside touch can't close it; only the buttons leave it.
        dialog = new AlertDialog.Builder(this).setView(root).setCancelable(false).create();
        root.findViewById(R.id.btnOk).setOnClickListener(v -> {
            dialog.dismiss();
            // The typed code goes straight to getConfiguration, which reopens this dialog on
            // failure. The user stays in this loop until a code works or Cancel finishes the
            // activity.
            getConfiguration(edtCustomer.getText().toString());
        });
        root.findViewById(R.id.btnCancel).setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        // Opens the system settings and leaves this dialog open underneath.
        root.findViewById(R.id.btnSetting).setOnClickListener(v -> startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0));
        dialog.show();
    }

    /**
     * A code the service refuses shows error_config and asks again.
     */
    private void getConfiguration(String customer) {
        try {
            // Blocks until the service answers. An unreachable service, a refused code, or a body
            // Gson can't map all end in the catch below.
            configuration = new Gson().fromJson(FatCatTVApp.instance.getIptvclient().getResponse(customer), Configuration.class);
            sharedPreferenceHelper.setConfiguration(configuration);
            // Reached only after the request and parse succeeded, so a code the service refuses is
            // never stored.
            sharedPreferenceHelper.setSharedPreferenceCUSTOMER(customer);
            sharedPreferenceHelper.setSharedPreferenceFtpHost(configuration.getFtp_host());
        } catch (Exception ex) {
            Toasty.error(this, getString(R.string.error_config), Toast.LENGTH_SHORT, true).show();
            showCustomerDlg();
            return;
        }
        configuration.setupBackgroundActivity(this);
        configuration.setUpIconActivity(this);
        // Compares the configured version with versionName read as a number: 1.4 against 1.3
        // offers the update. A versionName that isn't a plain number, such as 1.2.3, reads as 0,
        // so any positive configured version offers it.
        if (configuration.getVersion() > getVersion()) {
            new UpdateDlg(this, new UpdateDlg.DialogUpdateListener() {
                @Override
                public void OnUpdateSkipClick(Dialog dialog) {
                    goNext();
                }

                @Override
                public void OnUpdateNowClick(Dialog dialog) {
                    // Skip moves on at once. Update moves on only if the download fails, because a
                    // finished download installs and finishes this screen.
                    downloadApk(configuration.getApk());
                }
            }).show();
        } else {
            goNext();
        }
    }

    private double getVersion() {
        try {
            return Double.parseDouble(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            return 0;
        }
    }

    private void downloadApk(String url) {
        // Saved in the public Downloads folder as the app name plus .apk; onDownloadComplete uses
        // the same dir and fileName to hand the file to the installer.
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String fileName = getString(R.string.app_name) + ".apk";
        // Initialised on each call, with 30-second connect and read timeouts, before the download
        // is built.
        PRDownloader.initialize(getApplicationContext(), PRDownloaderConfig.newBuilder().setReadTimeout(30_000).setConnectTimeout(30_000).build());
        PRDownloader.download(url, dir, fileName).build().start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                Function.executeInstallAPk(MainActivity.this, new File(dir, fileName));
                // Finishes without calling goNext, so no next screen is started after the install
                // is handed off.
                finish();
            }

            @Override
            public void onError(com.downloader.Error error) {
                Toast.makeText(getApplicationContext(), "Please check download url", Toast.LENGTH_SHORT).show();
                // A failed download falls back to the normal path, as if the update had been
                // skipped.
                goNext();
            }
        });
    }

    private void goNext() {
        // Runs before the next screen starts, so the linked channel's positions are already stored
        // when it opens.
        Uri link = getIntent().getData();
        if (link != null) openChannel(SampleTvProvider.decodeVideoId(link));
        // A stored user plus a saved playlist position (-1 means none) resumes through Connecting;
        // otherwise the portal list opens with from_home false.
        if (sharedPreferenceHelper.getSharedPreferenceUser() != null && sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition() != -1) {
            startActivity(new Intent(this, Connecting.class).putExtra("from_main", true));
        } else {
            startActivity(new Intent(this, DnsActivity.class).putExtra("from_home", false));
        }
        // Finished so that back from the next screen doesn't return here.
        finish();
    }

    /**
     * Stores the category and row of the channel with this stream id, where the live screen opens.
     */
    private void openChannel(String streamId) {
        // Scans every stored channel with no name filter. An id that matches nothing, or whose
        // category is hidden, stores nothing and leaves earlier positions in place.
        for (EPGChannel channel : GetRealmModels.getLiveChannels(this, "")) {
            if (!String.valueOf(channel.getStream_id()).equals(streamId)) continue;
            // Rebuilt first, so i is an index into FatCatTVApp.live_categories_filter with hidden
            // categories skipped.
            Constants.getLiveFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory());
            List<CategoryModel> categories = FatCatTVApp.live_categories_filter;
            for (int i = 0; i < categories.size(); i++) {
                if (!categories.get(i).getId().equals(channel.getCategory_id())) continue;
                // j is the channel's index in that category's number-ordered list; for example,
                // the third channel by number gives j = 2.
                List<LiveChannelWithEpgModel> channels = GetRealmModels.getLiveChannelByCategory(this, categories.get(i).getId(), "");
                for (int j = 0; j < channels.size(); j++) {
                    if (channels.get(j).getLiveTVModel().getStream_id() == channel.getStream_id()) {
                        // When several entries match, the last pair written wins.
                        sharedPreferenceHelper.setSharedPreferenceLiveCategoryPos(i);
                        sharedPreferenceHelper.setSharedPreferenceLiveChannelPos(j);
                    }
                }
            }
        }
    }
}
