/*
 * Static helpers: share text or a file through the system chooser, build a device description
 * string, and save, load or delete named text files in the app's private files directory. Notifer
 * uses the file helpers: when a notification fires and no Unity activity exists, it saves the
 * notification data under its actionId with SaveFile, and Unity later reads or removes it through
 * GetNotifiData and DelNotifiData. The file helpers catch their exceptions and only log them, so
 * callers never see a failure.
 */
package com.rallerio.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Uppercases only the first character and leaves the rest unchanged, so "samsung" becomes
     * "Samsung" and "LGE" is returned as is; null or empty gives "".
     */
    private static String Capitalize(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        char first = value.charAt(0);
        if (Character.isUpperCase(first)) {
            return value;
        } else {
            return Character.toUpperCase(first) + value.substring(1);
        }
    }

    public static void ShareText(Activity activity, String dialogText, String emailSubject,
            String body) {
        Log.d(TAG, "ShareText called");

        // The chooser always asks the user to pick the target app, with dialogText as its title;
        // the subject is used by apps such as email clients.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(sendIntent, dialogText));
    }

    public static String GetDeviceInfo() {
        String manufacturer = Capitalize(Build.MANUFACTURER);
        String cpuAbiSupport = Build.CPU_ABI;
        String display = Build.DISPLAY;
        String os = Build.VERSION.RELEASE;
        String bootloader = Build.BOOTLOADER;
        // Gives five lines separated by "\n", with the capitalized manufacturer placed before the
        // model, e.g. "MODEL: Google Pixel".
        return "MODEL: " + manufacturer + " " + Build.MODEL + "\n" +
                "CPU ID: " + cpuAbiSupport + "\n" +
                "DISPLAY TYPE: " + display + "\n" +
                "VERSION OS: " + os + "\n" +
                "BOOTLOADER: " + bootloader;
    }

    // Save a file
    public static void SaveFile(Context context, String fileName, String fileText) {
        try {
            // MODE_PRIVATE replaces any earlier content, so saving again under the same actionId
            // keeps only the latest data.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    context.openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(fileText);
            outputStreamWriter.close();
            Log.d(TAG, "SaveFile: " + fileName + " " + fileText);
        } catch (IOException e) {
            Log.e(TAG, "File write failed: " + e.toString());
        }
    }

    // Delete a file
    public static void DeleteFile(Context context, String fileName) {
        try {
            // Looks in getFilesDir(), the same directory that openFileOutput and deleteFile use,
            // so a name that was never saved is skipped without error.
            File file = new File(context.getApplicationContext().getFilesDir(), fileName);
            if (file.exists()) {
                context.deleteFile(fileName);
            }
        } catch (Exception e) {
            Log.e(TAG, "Can not read file: " + e.toString());
        }
    }

    // load file
    public static String LoadFile(Context context, String fileName) {
        File file = new File(context.getApplicationContext().getFilesDir(), fileName);
        // Stays "" when the file is missing or reading fails, so callers cannot tell a missing
        // file from an empty one.
        String ret = "";
        if (file.exists()) {
            try {
                FileInputStream inputStream = context.openFileInput(fileName);

                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    char[] buffer = new char[1024];
                    int len;
                    StringBuilder stringBuilder = new StringBuilder();

                    // Reads characters rather than lines, so line breaks come back as saved.
                    while ((len = bufferedReader.read(buffer)) != -1) {
                        stringBuilder.append(buffer, 0, len);
                    }

                    inputStream.close();
                    ret = stringBuilder.toString();
                    Log.d(TAG, "LoadFile: " + fileName + " " + ret);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "File not found: " + e.toString());
            } catch (IOException e) {
                Log.e(TAG, "Can not read file: " + e.toString());
            }
        }

        return ret;
    }

    // Share a file
    public static void ShareFile(Activity activity, String dialogText, String emailSubject,
            String body, String path, String fileType) {
        Log.d(TAG, "ShareFile called");

        try {
            Context context = activity.getApplicationContext();
            File file = new File(path);
            // The authority must match a FileProvider declared as package name plus ".provider",
            // and the path must be under one of its roots; otherwise this throws and the catch
            // below only logs it.
            Uri fileUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".provider", file);

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, body);
            // Lets the receiving app read the content URI, which it could not open otherwise.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setType(fileType);
            activity.startActivity(Intent.createChooser(sendIntent, dialogText));
        } catch (Exception e) {
            Log.e(TAG, "Failed to share screenshot");
        }
    }

    /**
     * This method is for a sample check to see if the plugin can be found and verified.
     *
     * @return OutputData
     */
    public static String Validate() {
        Log.d(TAG, "Hi! I'm Utils!");
        return "Hi! I'm Utils!";
    }
}
