/*
 * Lets the user choose where recordings are stored: device storage, an FTP server, or, except on
 * Amazon devices, USB memory. The chosen list index is saved as the storage option. Device storage
 * is saved straight away, while USB is saved only when a USB path is found. FTP is saved only
 * after a credentials dialog leads to a successful login, which runs on an io worker thread and
 * posts its outcome back through the list view. The dialog, its fields and the credentials live in
 * fields shared between the dialog builder, the save handler and the login step.
 */
package com.ralvitix.live.fragment.settings;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.R;
import com.ralvitix.live.adapter.LanguageRecyclerAdapter;
import com.ralvitix.live.apps.LiveVerticalGridView;
import com.ralvitix.live.fragment.MyFragment;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.Configuration;
import com.ralvitix.live.utils.Function;
import com.ralvitix.live.utils.Utils;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;

import io.reactivex.schedulers.Schedulers;

public class SelectRecordStorageFragment extends MyFragment {
    LiveVerticalGridView storage_list;
    List<String> storage_data;
    LanguageRecyclerAdapter adapter;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * The saved storage index, used both to mark the current row in the adapter and to place
     * initial focus.
     */
    int position = 0;

    public SelectRecordStorageFragment() {
    }

    Configuration configuration;
    EditText edtFtpUser;
    EditText edtFtpPass;
    Button btnFtpCancel, btnFtpSave;
    AlertDialog dialog = null;
    TextView txt_ftp_dns;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_storage, container, false);
        storage_list = view.findViewById(R.id.auto_list);

        storage_data = new ArrayList<>();
        storage_data.add(getString(R.string.device_storage));
        storage_data.add(getString(R.string.ftp_cloud_storage));

        // On Amazon devices the list has only two rows, so option 2 (USB) can never be chosen
        // there.
        if (!Utils.isAmazon())
            storage_data.add(getString(R.string.usb_memory));

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // The configuration is loaded here because the FTP dialog takes its background colour from
        // it.
        configuration = sharedPreferenceHelper.getConfiguration();
        position = sharedPreferenceHelper.getSharedPreferenceStorageOption();
        adapter = new LanguageRecyclerAdapter(storage_data, position, option -> {
            switch (option) {
                case 0:
                    // Device storage needs no checks, so its index is saved immediately.
                    sharedPreferenceHelper.setSharedPreferenceStorageOption(option);
                    break;
                case 1:
                    // An FTP login is attempted only when a host is already stored. When a user
                    // name is also stored, the dialog opens prefilled with the saved user and
                    // password.
                    if (!sharedPreferenceHelper.getSharedPreferenceFtpHost().isEmpty()) {
                        if (!sharedPreferenceHelper.getSharedPreferenceFtpUser().isEmpty()) {
                            showFtpUserDlg(true);
                        } else {
                            showFtpUserDlg(false);
                        }
                    } else {
                        Toasty.error(getContext(), "Your FTP host is empty!!!").show();
                    }
                    break;
                case 2:
                    // USB is accepted only when a USB path is reported. Otherwise the previous
                    // storage option stays saved.
                    if (Function.getUSB().isEmpty()) {
                        Toasty.error(getContext(), "Please put your USB to your device").show();
                    } else {
                        sharedPreferenceHelper.setSharedPreferenceStorageOption(option);
                    }
                    break;
                default:
                    break;
            }
            return null;
        });
        storage_list.setAdapter(adapter);
        // Unlike the other settings lists, focus starts on the saved option.
        storage_list.setSelectedPosition(position);
        storage_list.setNumColumns(1);
        storage_list.setPreserveFocusAfterLayout(true);
        final View[] previousSelectedView = {null};
        storage_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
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
        return view;
    }

    private void showFtpUserDlg(boolean is_edit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.dlg_user_login, null);
        builder.setView(dialogView);
        dialogView.findViewById(R.id.linAlertCodePin).setBackgroundColor(Color.parseColor(configuration.getBackgroundColor()));
        txt_ftp_dns = dialogView.findViewById(R.id.txt_dns);
        txt_ftp_dns.setText(R.string.cloud_login);
        edtFtpUser = dialogView.findViewById(R.id.edit_user);
        edtFtpUser.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        edtFtpPass = dialogView.findViewById(R.id.edit_pass);
        edtFtpPass.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);

        if (is_edit) {
            edtFtpUser.setText(sharedPreferenceHelper.getSharedPreferenceFtpUser());
            edtFtpPass.setText(sharedPreferenceHelper.getSharedPreferenceFtpPass());
        }
        btnFtpCancel = dialogView.findViewById(R.id.btnCancel);
        btnFtpSave = dialogView.findViewById(R.id.btnOk);
        // Empty user or password fields are rejected with a warning before any network work
        // starts.
        btnFtpSave.setOnClickListener(v -> {
            if (TextUtils.isEmpty(edtFtpUser.getText())) {
                Toasty.warning(getContext(), getString(R.string.enter_user)).show();
            } else if (TextUtils.isEmpty(edtFtpPass.getText())) {
                Toasty.warning(getContext(), getString(R.string.enter_pass)).show();
            } else {
                // Logging in is network work, so it runs on the io scheduler.
                String user = edtFtpUser.getText().toString(), pass = edtFtpPass.getText().toString();
                // The dialog passed here is the field's value at click time. That value is set by
                // create() further down, which always happens before the dialog is shown and can
                // be clicked.
                Schedulers.io().scheduleDirect(() -> checkFtp(user, pass, dialog));
            }
        });

        btnFtpCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // create() must run before the dismiss and window calls below, since they all use this
        // field.
        dialog = builder.create();

        dialog.setCancelable(false);
        // When the dialog closes, its window is set back to not focusable and immersive, so the
        // system bars stay hidden.
        dialog.setOnDismissListener(dialog1 -> {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
        // The window is shown while not focusable and with immersive, hide-navigation flags on its
        // decor view, so showing it does not bring the system bars back. It is made focusable
        // again right after show() so its fields can take input.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Runs off the main thread; what it shows is posted back to the list's thread.
     */
    private void checkFtp(String user, String pass, Dialog p_dialog) {
        // The host comes from preferences and connect() uses the client's default port, so only a
        // bare host is used.
        String ftp_host = sharedPreferenceHelper.getSharedPreferenceFtpHost();
        FTPClient ftpClient = null;
        try {
            ftpClient = new FTPClient();
            ftpClient.connect(ftp_host);

            boolean success = ftpClient.login(user, pass);

            // The credentials and storage option 1 are saved only after the server accepts the
            // login. A rejected login leaves the dialog open with an error toast.
            if (success) {
                // Dismissing the dialog, writing preferences and showing toasts are posted to the
                // list view, which runs them on its UI thread instead of this worker thread.
                storage_list.post(() -> {
                    p_dialog.dismiss();
                    sharedPreferenceHelper.setSharedPreferenceFtpUser(user);
                    sharedPreferenceHelper.setSharedPreferenceFtpPass(pass);
                    sharedPreferenceHelper.setSharedPreferenceStorageOption(1);
                    Toasty.success(getContext(), "Cloud Login Success!!!").show();
                });
            } else {
                storage_list.post(() -> Toasty.error(getContext(), "Your FTP information is incorrect!!!").show());
            }

            // Logout is sent whether or not the login succeeded, and the connection is closed in
            // the finally block either way.
            ftpClient.logout();


        }
        catch (Exception e){
            // Any exception from connect, login or logout, such as an unreachable host, is shown
            // to the user as incorrect FTP information.
            storage_list.post(() -> Toasty.error(getContext(), "Your FTP Information is incorrect!!!").show());
        } finally {
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean myOnKeyDown(@NonNull KeyEvent event) {
        return false;
    }


}
