/*
 * Connecting screen shown while a stored playlist is loaded. It reads the saved configuration and
 * user and shows the configured logo or the launcher icon. When opened with from_main it first
 * re-authenticates against the user's host; otherwise it goes straight to the inherited
 * goToPlayList. BaseActivity's progress hooks drive the progress bar. Success opens HomeActivity,
 * while a failed login or the back key returns to DnsActivity with the saved playlist position
 * reset to -1.
 */
package com.ralvitix.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralvitix.live.R;
import com.ralvitix.live.apps.Constants;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.Configuration;
import com.ralvitix.live.models.User;
import com.ralvitix.live.models.UserResponse;
import com.ralvitix.live.remote.RetroClass;
import com.ralvitix.live.utils.Utils;

import es.dmoral.toasty.Toasty;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Connecting extends BaseActivity {

    ImageView logo;
    Configuration configuration;
    TextView txt_connecting;
    /**
     * This field hides BaseActivity's helper of the same name; inherited methods use the base one.
     */
    SharedPreferenceHelper sharedPreferenceHelper;
    User user = new User();
    boolean from_main = false;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting);

        Utils.FullScreenCall(this);

        txt_connecting = findViewById(R.id.txt_connecting);
        progressBar = findViewById(R.id.progressbar);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        configuration = sharedPreferenceHelper.getConfiguration();

        user = sharedPreferenceHelper.getSharedPreferenceUser();
        // Defaults to false, so an intent without the extra skips re-authentication.
        from_main = getIntent().getBooleanExtra("from_main", false);

        logo = findViewById(R.id.logo);
        // The logo URL is used only when it is non-null and non-empty; Glide's placeholder and
        // error fall back to the launcher icon.
        if ((configuration.getIcons().getLogo() != null) && (!configuration.getIcons().getLogo().isEmpty())){
            Glide.with(this).load(configuration.getIcons().getLogo()).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(logo);
        }else {
            Glide.with(this).load(R.mipmap.ic_launcher).into(logo);
        }

        if (from_main) {
            goToLogin(user.getUsername(), user.getPassword());
        } else {
            goToPlayList(user, false);
        }
    }


    /**
     * The host comes from the stored user's host_url, which DnsActivity sets before saving the
     * user.
     */
    private void goToLogin(String mUsername, String mPassword) {
        String host = user.getHost_url();

        RetroClass.getAPIService(host).authentication(mUsername, mPassword).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {

                // Any exception while reading the body, such as a null body or a missing user_info
                // or server field, is caught below and treated as a failed login.
                try {

                    if (response.body().getUser_info().getStatus().equalsIgnoreCase("active")) {

                        response.body().getUser_info().setHost_url(host);
                        sharedPreferenceHelper.setSharedPreferenceHostUrl(host);
                        sharedPreferenceHelper.setSharedPreferenceUsername(mUsername);
                        sharedPreferenceHelper.setSharedPreferencePassword(mPassword);
                        sharedPreferenceHelper.setSharedPreferenceUser(response.body().getUser_info());

                        // Saves the server's current timestamp and time in Constants before the
                        // playlist load starts.
                        Constants.setServerTimeOffset(response.body().getServerModel().getTimestamp_now(), response.body().getServerModel().getTime_now());

                        // Loading continues with the user object read in onCreate.
                        goToPlayList(user, false);

                        Toasty.success(Connecting.this, getString(R.string.authentication_success), Toast.LENGTH_SHORT, true).show();

                    } else {
                        goToSelectPlaylist();
                        Toasty.error(Connecting.this, getString(R.string.authentication_failed), Toast.LENGTH_SHORT, true).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toasty.error(Connecting.this, getString(R.string.authentication_failed), Toast.LENGTH_SHORT, true).show();
                    goToSelectPlaylist();
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                Toasty.error(Connecting.this, getString(R.string.authentication_error), Toast.LENGTH_SHORT, true).show();
                goToSelectPlaylist();
            }
        });
    }


    private void goToSelectPlaylist() {

        // -1 is stored as the last playlist position whenever the flow goes back to portal
        // selection.
        sharedPreferenceHelper.setSharedPreferenceLastPlaylistPosition(-1);

        Intent selectPlaylist = new Intent(this, DnsActivity.class);
        selectPlaylist.putExtra("from_home", false);
        startActivity(selectPlaylist);
        finish();

    }

    @Override
    protected void sendProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    protected void doNextTask(boolean is_success) {
        if (is_success) {
            progressBar.setProgress(100);
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else{
            // On a failed stream load the guide download is stopped and an error is shown, and
            // this screen stays open; runOnUiThread posts the toast to the main thread.
            stopEpgService();
            runOnUiThread(()-> Toasty.error(this, getString(R.string.authentication_error), Toast.LENGTH_SHORT, true).show());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:

                    // Loading is halted first so that a late callback cannot open HomeActivity
                    // after this screen has finished; the key event is still passed on to super.
                    stopLoadingData(true);
                    sharedPreferenceHelper.setSharedPreferenceLastPlaylistPosition(-1);

                    Intent selectPlaylist = new Intent(this, DnsActivity.class);
                    selectPlaylist.putExtra("from_home", false);
                    startActivity(selectPlaylist);
                    finish();

                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
