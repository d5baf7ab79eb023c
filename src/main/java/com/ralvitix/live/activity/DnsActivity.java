/*
 * Portal picker screen. It shows the configured portals (userModels) in a grid, paired by index
 * with saved credentials (userInfoModels). Tapping a portal with a saved username logs in at once;
 * otherwise, and on a long press, a dialog collects credentials. A successful login saves the
 * host, user, credentials, server time and the portal's expiry, records the position, and opens
 * Connecting. Back returns to HomeActivity or asks whether to exit.
 */
package com.ralvitix.live.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvitix.live.R;
import com.ralvitix.live.adapter.PortalAdapter;
import com.ralvitix.live.apps.Constants;
import com.ralvitix.live.apps.FatCatTVApp;
import com.ralvitix.live.dialogfragment.ExitDlgFragment;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.Configuration;
import com.ralvitix.live.models.UserInfoModel;
import com.ralvitix.live.models.UserModel;
import com.ralvitix.live.models.UserResponse;
import com.ralvitix.live.remote.RetroClass;
import com.ralvitix.live.utils.Utils;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DnsActivity extends AppCompatActivity {

    GridView gridView;
    SharedPreferenceHelper sharedPreferenceHelper;
    TextView txt_dns, txt_mac_address;
    EditText edtUser, edtPass;
    Button btnCancel, btnSave;
    Configuration configuration;
    List<UserModel> userModels;
    /**
     * Kept the same size as userModels and matched by index, so entry i holds the credentials for
     * portal i.
     */
    List<UserInfoModel> userInfoModels = new ArrayList<>();
    PortalAdapter portalAdapter;
    ExitDlgFragment exitDlgFragment;
    AlertDialog dialog;
    /**
     * Formats the account expiry shown for each portal.
     */
    SimpleDateFormat expired_format = new SimpleDateFormat("yyyy-MM-dd");
    boolean from_home = false;
    int last_position;
    boolean is_clicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dns);

        Utils.FullScreenCall(this);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);

        gridView = findViewById(R.id.gridView);

        txt_mac_address = findViewById(R.id.txt_mac_address);
        txt_mac_address.setText(sharedPreferenceHelper.getSharedPreferenceMacAddress());

        configuration = sharedPreferenceHelper.getConfiguration();
        userModels = configuration.getUserModels();
        last_position = sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition();

        userInfoModels = sharedPreferenceHelper.getSharedPreferenceUserInfoModels();
        // After this block the two lists have equal size. For example, 4 portals with 2 saved
        // entries gain 2 empty ones, and 6 saved entries are cut to 4. If the sizes are already
        // equal, the middle branch adds nothing.
        if (userInfoModels.size() == 0) {
            for (int i = 0; i < userModels.size(); i++) {
                userInfoModels.add(new UserInfoModel());
            }
        } else if (userInfoModels.size() <= userModels.size()) {
            // pad with empty entries so every portal has one
            int missing = userModels.size() - userInfoModels.size();
            for (int i = 0; i < missing; i++) {
                userInfoModels.add(new UserInfoModel());
            }
        } else {
            if (userInfoModels.size() > userModels.size()) {
                // Clearing the subList view removes the extra entries from the list in place.
                userInfoModels.subList(userModels.size(), userInfoModels.size()).clear();
            }
        }

        from_home = getIntent().getBooleanExtra("from_home", false);

        portalAdapter = new PortalAdapter(DnsActivity.this, userModels, userInfoModels);
        gridView.setAdapter(portalAdapter);

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // This guards against a double click starting two logins at once. The guard is cleared
            // again in onResume, or when the login dialog is cancelled.
            if (!is_clicked){
                // An empty saved username means this portal has no stored login, so the dialog
                // asks for one.
                if (!userInfoModels.get(position).getUsername().isEmpty()) {
                    goToLogin(userInfoModels.get(position).getUsername(), userInfoModels.get(position).getPassword(), position);
                } else {
                    showUserDlg(position, false);
                }
                is_clicked = true;
            }
        });
        // A long press always opens the dialog with any saved credentials filled in, and it
        // ignores the is_clicked guard.
        gridView.setOnItemLongClickListener((parent, view, position, id) -> {
            showUserDlg(position, true);
            return true;
        });

    }

    @Override
    protected void onResume() {
        is_clicked = false;
        super.onResume();
    }

    private void goToLogin(String mUsername, String mPassword, int position) {
        // The host is the URL of the portal at the same grid index.
        String host = userModels.get(position).getUrl();

        RetroClass.getAPIService(host).authentication(mUsername, mPassword).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {

                try {

                    if (response.body().getUser_info().getStatus().equalsIgnoreCase("active")) {

                        // The host is attached to the user info before it is saved; Connecting
                        // later reads it back through getHost_url.
                        response.body().getUser_info().setHost_url(host);
                        sharedPreferenceHelper.setSharedPreferenceHostUrl(host);
                        sharedPreferenceHelper.setSharedPreferenceUser(response.body().getUser_info());
                        sharedPreferenceHelper.setSharedPreferenceUsername(mUsername);
                        sharedPreferenceHelper.setSharedPreferencePassword(mPassword);

                        Constants.setServerTimeOffset(response.body().getServerModel().getTimestamp_now(), response.body().getServerModel().getTime_now());

                        // save portal username,password and expiry date
                        UserInfoModel userInfoModel = new UserInfoModel();
                        userInfoModel.setUsername(response.body().getUser_info().getUsername());
                        userInfoModel.setPassword(response.body().getUser_info().getPassword());

                        // A null expiry is stored as "Unlimited". Otherwise the value is taken as
                        // seconds and scaled to milliseconds, so 60 becomes 60000. A non-numeric
                        // value throws and is handled below as a failed login.
                        String expired_date = response.body().getUser_info().getExp_date();
                        if (expired_date == null) {
                            userInfoModel.setExpired_date("Unlimited");
                        } else {
                            long exp_date_millis = Long.parseLong(expired_date) * 1000L;
                            userInfoModel.setExpired_date(expired_format.format(new Date(exp_date_millis)));
                        }
                        userInfoModel.setUrl(host);

                        // Replacing the entry at the same index keeps the pairing with userModels;
                        // the whole list is then saved.
                        userInfoModels.set(position, userInfoModel);
                        sharedPreferenceHelper.setSharedPreferenceUserInfoModel(userInfoModels);

                        sharedPreferenceHelper.setSharedPreferenceLastPlaylistPosition(position);
                        // from_main is false, so Connecting loads the playlist without logging in
                        // again.
                        startActivity(new Intent(DnsActivity.this, Connecting.class).putExtra("from_main", false));
                        finish();

                        Toasty.success(DnsActivity.this, getString(R.string.authentication_success), Toast.LENGTH_SHORT, true).show();

                    } else {

                        // A status other than "active" reopens the dialog with the entered
                        // credentials filled in.
                        showUserDlg(position, true);

                        Toasty.error(DnsActivity.this, getString(R.string.authentication_failed), Toast.LENGTH_SHORT, true).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toasty.error(DnsActivity.this, getString(R.string.authentication_failed), Toast.LENGTH_SHORT, true).show();
                    showUserDlg(position, true);
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                Toasty.error(DnsActivity.this, getString(R.string.authentication_error), Toast.LENGTH_SHORT, true).show();
                showUserDlg(position, true);
            }
        });
    }

    private void showUserDlg(int i, boolean isFull) {

        AlertDialog.Builder builder = new AlertDialog.Builder(DnsActivity.this);
        View view = getLayoutInflater().inflate(R.layout.dlg_user_login, null);
        builder.setView(view);
        // The configured background colour string goes through Color.parseColor, which throws on a
        // string it cannot parse.
        view.findViewById(R.id.linAlertCodePin).setBackgroundColor(Color.parseColor(configuration.getBackgroundColor()));

        txt_dns =  view.findViewById(R.id.txt_dns);
        txt_dns.setText(userModels.get(i).getName());

        edtUser = view.findViewById(R.id.edit_user);
        edtUser.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);

        edtPass = view.findViewById(R.id.edit_pass);
        edtPass.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);

        // Fields are filled only in full mode, and only when an entry exists at this index with a
        // non-empty username.
        if (isFull) {
            if (userInfoModels.size() > i) {
                if (!userInfoModels.get(i).getUsername().isEmpty()) {
                    edtUser.setText(userInfoModels.get(i).getUsername());
                    edtPass.setText(userInfoModels.get(i).getPassword());
                }
            }
        }

        btnCancel =  view.findViewById(R.id.btnCancel);
        btnSave = view.findViewById(R.id.btnOk);

        // Both fields must be non-empty, or a warning is shown and the dialog stays open;
        // otherwise it closes and the login is retried for the same portal.
        btnSave.setOnClickListener(v -> {

            if (TextUtils.isEmpty(edtUser.getText())) {
                Toasty.warning(DnsActivity.this, getString(R.string.enter_user)).show();
            } else if (TextUtils.isEmpty(edtPass.getText())) {
                Toasty.warning(DnsActivity.this, getString(R.string.enter_pass)).show();
            } else {
                dialog.dismiss();
                goToLogin(edtUser.getText().toString(), edtPass.getText().toString(), i);
            }

        });
        // Cancel clears the double-click guard so the grid accepts a tap again.
        btnCancel.setOnClickListener(v -> {
            is_clicked = false;
            dialog.dismiss();
        });

        dialog = builder.create();
        // The dialog cannot be dismissed by the back key, so it closes only through its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:

                    // The event is consumed in both cases: when opened from home, back returns
                    // there; otherwise an exit confirmation is shown.
                    if (from_home) {
                        startActivity(new Intent(this, HomeActivity.class));
                        finish();
                    } else {
                        showExitDlgFragment();
                    }
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void showExitDlgFragment() {
        FragmentManager ft = getSupportFragmentManager();
        FragmentTransaction transaction = ft.beginTransaction();
        // If a dialog with this tag already exists, the method returns without showing a second
        // one.
        Fragment prev = ft.findFragmentByTag("fragment_alert");
        if (prev != null) {
            transaction.remove(prev);
            transaction.addToBackStack(null);
            return;
        }

        exitDlgFragment = new ExitDlgFragment();
        // Cancel closes the dialog and clears FatCatTVApp.is_first_lunch; OK ends the process.
        exitDlgFragment.setSelectButtonListener(v -> {
            switch (v) {
                case R.id.btn_cancel:
                    exitDlgFragment.dismiss();
                    FatCatTVApp.is_first_lunch = false;
                    break;
                case R.id.btn_ok:
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        if (manager != null) {
                            List<ActivityManager.AppTask> tasks = manager.getAppTasks();
                            if (tasks != null && tasks.size() > 0) {
                                tasks.get(0).setExcludeFromRecents(true);
                            }
                        }
                        finishAndRemoveTask();
                    }
                    break;
                default:
                    break;
            }
        });
        exitDlgFragment.show(ft, "fragment_alert");
    }
}
