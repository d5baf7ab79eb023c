package com.ralvitix.live.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Function {
    public static void executeInstallAPk(Context context, File file) {
        Intent intent;
        try {
            Uri uriForFile;
            if (Build.VERSION.SDK_INT >= 24) {
                uriForFile = FileProvider.getUriForFile(context, "com.ralvitix.live.provider", file);
                intent = new Intent("android.intent.action.INSTALL_PACKAGE");
                intent.setData(uriForFile);
                intent.setFlags(1);
            } else {
                uriForFile = Uri.fromFile(file);
                intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                intent.setFlags(268435456);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate) {
        SimpleDateFormat sif = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat sof = new SimpleDateFormat(outputFormat, Locale.getDefault());
        try {
            return sof.format(sif.parse(inputDate));
        } catch (ParseException e) {
            return "";
        }

    }

    public static float pxToDP(int size, Context context) {
        return TypedValue.applyDimension(1, (float) size, context.getResources().getDisplayMetrics());
    }

    public static boolean isBoxTV(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getDate(long time) {
        Calendar instance = Calendar.getInstance(Locale.FRANCE);
        instance.setTimeInMillis(1000 * time);

        return DateFormat.format("dd/MM/yyyy", instance).toString();
    }

    public static byte[] decrypt(byte[] keyValue, byte[] encrypted) throws Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyValue, "AES");
        Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // All-zero IV of one block
        byte[] iv = new byte[instance.getBlockSize()];
        instance.init(2, secretKeySpec, new IvParameterSpec(iv));
        return instance.doFinal(encrypted);
    }

    public static String getUSB() {
        File file = new File("/storage");
        if (!file.exists()) {
            Log.e("TAG", "getUSB: '/storage' does not exist on this device");
            return "";
        }
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            Log.e("TAG", "getUSB: Null when requesting directories inside '/storage'");
            return "";
        }
        List usbPathList = new ArrayList();
        for (File file2 : listFiles) {
            String path = file2.getPath();
            if (path.contains("emulated") || path.contains("sdcard") || path.contains("self")) {
                Log.d("TAG", "getUSB: Found '" + path + "' - not USB");
            } else {
                usbPathList.add(path);
            }
        }
        if (usbPathList.size() == 0) {
            Log.e("TAG", "getUSB: Did not find any possible USB mounts");
            return "";
        }
        if (usbPathList.size() > 1) {
            Log.d("TAG", "getUSB: Found multiple possible USB mount points, choosing the first one");
        }
        return (String) usbPathList.get(usbPathList.size() > 1 ? 1 : 0);
    }
}
