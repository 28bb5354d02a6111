package com.rallerio.helper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Call Picker.Show() to pick the file.
 * Once the file is picked the callback method OnPickerComplete would be called
 * with output file path and failure callback method OnPickerFailure would be
 * called on failure. Once the file is picked by the user and the file is copied
 * locally the complete event will be called returning the file path.
 *
 */
public class Picker extends Fragment {
    /**
     * The fragment tag is also this log tag. Picker is added without a UI and exists only to
     * receive the activity result.
     */
    private static final String TAG = "FilePicker";
    private static String CALLBACK_OBJECT = "PickerHelper";
    private static String CALLBACK_METHOD_SUCCESS = "OnPickerComplete";
    private static String CALLBACK_METHOD_FAILURE = "OnPickerFailure";
    private static final int REQUEST_CODE = 1;

    private String mTitle;
    private String mType;
    private String mOutputFileName;
    /**
     * A boxed Boolean. It is always set by Show before the fragment runs.
     */
    private Boolean mCopyToLocal;


    /**
     * This method will be used to set the object that should receive the
     * callbacks from the PickerHelper plugin
     *
     * @param objectName Object name that will receive the errors and success
     *                   callback
     */
    public static void SetCallbackObject(String objectName) {
        CALLBACK_OBJECT = objectName;
    }

    /**
     * This method is to set the method name that should be invoked on success
     *
     * @param methodName The callback method name that should be
     *                   invoked on receiving a valid file path
     */
    public static void SetCallbackMethodSuccess(String methodName) {
        CALLBACK_METHOD_SUCCESS = methodName;
    }

    /**
     * This method is to set the method name that should be invoked on failure
     *
     * @param methodName The callback method name that should be invoked on
     *                   failure
     */
    public static void SetCallbackMethodFailure(String methodName) {
        CALLBACK_METHOD_FAILURE = methodName;
    }

    /**
     * The file picker method. This would pick the file from the given file
     * system.
     *
     * @param activity           The current activity
     * @param title              Title for the file picker
     * @param type               MIME type like
     *                           "image/*", "video/*", "audio/*"
     * @param copyToLocal        Should the file picked be copied to local
     * @param outputFileName     The output file name for the copied file
     */
    public static void Show(Activity activity, String title, String type,
                            boolean copyToLocal, String outputFileName) {
        Log.d(TAG, "Show called");

        if (activity == null) {
            NotifyFailure("Failed to open the picker");
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        Picker executor = new Picker();
        executor.mTitle = title;
        executor.mType = type;
        executor.mOutputFileName = outputFileName;
        executor.mCopyToLocal = copyToLocal;
        // The fields are set directly, not through arguments, so the fragment is retained: when
        // the activity is recreated (e.g. rotation) it keeps them and does not open the chooser again.
        executor.setRetainInstance(true);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(executor, TAG);
        fragmentTransaction.commit();
    }

    /**
     * Failure callback method. The failure message would be passed on to the failure callback method.
     *
     * @param message Failure message
     */
    public static void NotifyFailure(String message) {
        Log.e(TAG, message);
        UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, CALLBACK_METHOD_FAILURE, message);
    }

    /**
     * Success callback method. The output file path would be passed on to the success callback method.
     *
     * @param message The output file path
     */
    private static void NotifySuccess(String message) {
        Log.i(TAG, message);
        UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, CALLBACK_METHOD_SUCCESS, message);
    }

    /**
     * This method is for a sample check to see if the plugin can be found and verified.
     *
     * @return OutputData
     */
    public static String Validate() {
        Log.d(TAG, "Hi! I'm FilePicker!");
        return "Hi! I'm FilePicker!";
    }

    /************** FRAGMENTMANAGER MEMBERS *******************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the chooser as soon as the fragment is created. REQUEST_CODE routes the result
        // back to onActivityResult.
        Intent fileintent = new Intent()
                .setAction(Intent.ACTION_OPEN_DOCUMENT)
                .setType(mType)
                .addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(
                Intent.createChooser(fileintent, mTitle),
                REQUEST_CODE);
    }

    /**
     * The activity result method where the user would pick the file and copies the file
     * to the local for further use. The success callback would be invoked with the output file path.
     *
     * @param requestCode Unique code to distinguish the request
     * @param resultCode  Result Code to distinguish the success
     * @param returnedIntent
     *                    Contains the status and output of the pick process
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        switch (requestCode) {
            case REQUEST_CODE:
                // The fragment removes itself first, so it is detached whether the pick succeeds
                // or fails.
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(this);
                fragmentTransaction.commit();

                if (resultCode != Activity.RESULT_OK || returnedIntent == null) {
                    NotifyFailure("Failed to pick the file");
                    return;
                }

                Uri selectedUri = returnedIntent.getData();
                Context context = getActivity().getApplicationContext();

                // With no output name given, the name is built as display name plus "." plus the
                // extension from the MIME type, unless the name already ends with it or the type
                // is unknown. If building the name fails, there is no name to copy to.
                if (mOutputFileName == null || mOutputFileName.isEmpty()) {
                    try {
                        String name = String.valueOf(GetFileName(selectedUri));
                        String extension = GetFileType(context, selectedUri);
                        mOutputFileName = extension == null || name.endsWith("." + extension)
                                ? name : name + "." + extension;
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage() + e.getStackTrace());
                        if (mCopyToLocal) {
                            NotifyFailure("Failed to copy the file");
                            return;
                        }
                    }
                }

                if (mCopyToLocal) {
                    // Both streams are closed when the copy ends, also when it fails.
                    try (InputStream iStream = context.getContentResolver().openInputStream(selectedUri);
                         // MODE_PRIVATE overwrites any existing file with the same name in the
                         // app's files directory.
                         FileOutputStream fOutStream = context.openFileOutput(mOutputFileName, Context.MODE_PRIVATE)) {

                        byte[] input = new byte[1024];

                        int len;
                        // Copies 1024 bytes at a time. read returns -1 at the end of the stream.
                        while ((len = iStream.read(input)) != -1) {
                            fOutStream.write(input, 0, len);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        NotifyFailure("Failed to find the file");
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        NotifyFailure("Failed to copy the file");
                        return;
                    }

                    // The path returned points into the app's internal files directory.
                    File file = context.getFileStreamPath(mOutputFileName);
                    String path = file.getPath();
                    NotifySuccess(path);
                } else if(!mCopyToLocal && selectedUri != null){
                    String path = selectedUri.getPath();
                    // Turns document URI paths into file paths by string replacement. For example,
                    // "/document/primary:DCIM/a.jpg" becomes "/storage/emulated/0/DCIM/a.jpg". Other
                    // content URIs have no file path and fail; a file URI's path is passed on.
                    if(path.contains("/document/primary:")){
                        path = path.replace("/document/primary:","/storage/emulated/0/");
                    }
                    else if(path.contains("/document/raw:")){
                        path = path.replace("/document/raw:","");
                    }
                    else if(ContentResolver.SCHEME_CONTENT.equals(selectedUri.getScheme())){
                        NotifyFailure("Failed to find the file");
                        return;
                    }
                    NotifySuccess(path);
                }
                else{
                    NotifyFailure("Failed to copy the file");
                }
                break;
        }
    }

    public String GetFileName(Uri uri) {

        String displayName = null;
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null, null);
        try {
            // Returns null when the provider gives no row.
            if (cursor != null && cursor.moveToFirst()) {
                displayName = cursor.getString(
                        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                Log.i(TAG, "DisplayName: " + displayName);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return displayName;
    }

    public String GetFileSize(Uri uri) {

        String _size = null;
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                int cursorIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // SIZE can be null when the provider does not know it, and then the result is
                // "Unknown".
                if (!cursor.isNull(cursorIndex)) {
                    _size = cursor.getString(cursorIndex);
                } else {
                    _size = "Unknown";
                }
                Log.i(TAG, "Size: " + _size);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return _size;
    }

    public String GetFileType(Context context, Uri uri) {
        String extension = "";
        // For content URIs the extension comes from the resolver's MIME type. It can be null when
        // the type is unknown.
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        }
        return extension;
    }
}
