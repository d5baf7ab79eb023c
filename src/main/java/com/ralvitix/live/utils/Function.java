/*
 * Standalone helpers: starting a package install for a downloaded file, reformatting and
 * formatting dates, converting dp to pixels, checking whether the device lacks telephony, AES
 * decryption of a byte array, and picking a likely removable mount under /storage. The methods
 * share no state. On failure they return a fallback value or print the stack trace rather than
 * throw, except decrypt, which passes its exceptions to the caller.
 */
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
    /**
     * From Android N a file URI cannot be passed to another app, so the file is exposed through
     * the FileProvider authority with a read grant. Older versions pass the raw file URI with the
     * package-archive type. Any failure, including no activity to handle the intent, is printed
     * and swallowed.
     */
    public static void executeInstallAPk(Context context, File file) {
        Intent intent;
        try {
            Uri uriForFile;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uriForFile = FileProvider.getUriForFile(context, "com.ralvitix.live.provider", file);
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(uriForFile);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uriForFile = Uri.fromFile(file);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses inputDate with the first pattern and prints the result with the second, both in the
     * default locale. Input that cannot be parsed returns an empty string.
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate) {
        SimpleDateFormat sif = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat sof = new SimpleDateFormat(outputFormat, Locale.getDefault());
        try {
            return sof.format(sif.parse(inputDate));
        } catch (ParseException e) {
            return "";
        }

    }

    /**
     * Treats size as a dp value and returns pixels for the current display; for example, at
     * density 2.0 a size of 10 gives 20.0.
     */
    public static float pxToDP(int size, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
    }

    /**
     * True when the device reports no phone radio type. Any exception, including one from a
     * missing telephony service, yields false.
     */
    public static boolean isBoxTV(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * time is in seconds and is scaled to milliseconds before it is formatted as day/month/year.
     * The locale does not change the time zone, which stays the device default.
     */
    public static String getDate(long time) {
        Calendar calendar = Calendar.getInstance(Locale.FRANCE);
        calendar.setTimeInMillis(1000 * time);

        return DateFormat.format("dd/MM/yyyy", calendar).toString();
    }

    /**
     * The key must be a valid AES size (16, 24 or 32 bytes) and the input a whole number of
     * blocks. A bad key, bad padding or wrong length throws to the caller. The returned bytes have
     * the PKCS5 padding removed.
     */
    public static byte[] decrypt(byte[] keyValue, byte[] encrypted) throws Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyValue, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // All-zero IV of one block
        byte[] iv = new byte[cipher.getBlockSize()];
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
        return cipher.doFinal(encrypted);
    }

    /**
     * Lists the entries of /storage and treats any path that does not contain emulated, sdcard or
     * self as a removable mount. Returns an empty string when /storage is missing, cannot be
     * listed or holds no such entry.
     */
    public static String getUSB() {
        File storage = new File("/storage");
        if (!storage.exists()) {
            Log.e("TAG", "getUSB: '/storage' does not exist on this device");
            return "";
        }
        File[] listFiles = storage.listFiles();
        if (listFiles == null) {
            Log.e("TAG", "getUSB: Null when requesting directories inside '/storage'");
            return "";
        }
        List<String> usbPathList = new ArrayList<>();
        for (File file : listFiles) {
            String path = file.getPath();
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
        return usbPathList.get(usbPathList.size() > 1 ? 1 : 0);
    }
}
