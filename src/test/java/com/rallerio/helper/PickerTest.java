/*
 * Tests Picker's file picking with a content provider, Documents, registered under AUTHORITY and
 * serving files from the cache directory, where setUp writes "level=3" as "save". pick() calls
 * Show, idles so the chooser is started, answers it with a result code and optional URI, and idles
 * again so the result is handled. Tests then compare the Unity messages, which are
 * OnPickerComplete(path) on success and OnPickerFailure(reason) otherwise, and the copied bytes.
 * Other tests cover the chooser intent, a result arriving after the activity is recreated, paths
 * passed on without copying, each failure reason, and the name, size and type queries.
 */
package com.rallerio.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private static final String AUTHORITY = "com.example.documents";
    private static final byte[] CONTENT = "level=3".getBytes(StandardCharsets.UTF_8);

    /**
     * The other app's part: serves the documents in its folder, by name, as text/plain. Asked with
     * a query ("?nameless") it gives no display name, as some providers do.
     */
    public static class Documents extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Maps a document URI to the cache file named by its last path segment, so
         * .../document/save becomes <cache>/save.
         */
        private File file(Uri uri) {
            return new File(getContext().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A URI with a query string gets a cursor without the DISPLAY_NAME column.
            MatrixCursor cursor = new MatrixCursor(uri.getQuery() == null
                    ? new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}
                    : new String[] {OpenableColumns.SIZE});
            File file = file(uri);
            // RowBuilder.add by column name skips columns the cursor lacks, so the name is dropped
            // for ?nameless; SIZE is null when the file is missing.
            cursor.newRow().add(OpenableColumns.DISPLAY_NAME, file.getName())
                    .add(OpenableColumns.SIZE, file.exists() ? file.length() : null);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // A missing file, as for .../document/lost, makes open throw FileNotFoundException.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not served: insert returns null, and delete and update report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Activity activity;
    private Uri saved;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        Robolectric.setupContentProvider(Documents.class, AUTHORITY);
        // The file behind .../document/save, whose 7 bytes the copy tests compare against.
        Files.write(new File(activity.getCacheDir(), "save").toPath(), CONTENT);
        saved = Uri.parse("content://" + AUTHORITY + "/document/save");
    }

    /** Shows the picker and answers its chooser with the given result. */
    private void pick(boolean copyToLocal, String outputFileName, int resultCode, Uri picked) {
        Picker.Show(activity, "Choose a save", "text/plain", copyToLocal, outputFileName);
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, resultCode,
                picked == null ? null : new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedDocumentIsCopiedAndItsPathReachesTheGame() throws Exception {
        Picker.Show(activity, "Choose a save", "text/plain", true, "slot1.txt");
        shadowOf(Looper.getMainLooper()).idle();

        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser wraps an ACTION_OPEN_DOCUMENT for the requested type, limited to openable
        // documents.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("Choose a save", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent open = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        assertEquals("text/plain", open.getType());
        assertEquals(Collections.singleton(Intent.CATEGORY_OPENABLE), open.getCategories());

        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(saved));
        shadowOf(Looper.getMainLooper()).idle();

        File copy = new File(activity.getFilesDir(), "slot1.txt");
        // The copy lands in the files directory under the given name, and its path is what the
        // game receives.
        assertEquals(Collections.singletonList("PickerHelper.OnPickerComplete(" + copy.getPath() + ")"),
                Unity.messages());
        assertArrayEquals(CONTENT, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void aPickAfterTheActivityIsRecreatedIsStillCopied() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Picker.Show(controller.get(), "Choose a save", "text/plain", true, "slot1.txt");
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult chooser = shadowOf(controller.get()).getNextStartedActivityForResult();

        // After recreate no new chooser is started, and the Picker fragment found by its tag
        // "FilePicker" still takes the result for the original request code.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        Picker picker = (Picker) controller.get().getFragmentManager().findFragmentByTag("FilePicker");
        picker.onActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(saved));

        assertEquals("PickerHelper.OnPickerComplete("
                + new File(activity.getFilesDir(), "slot1.txt").getPath() + ")", Unity.messages().get(0));
    }

    @Test
    public void withoutOutputNameTheCopyIsNamedFromDisplayNameAndType() {
        // With an empty output name, the copy is named from the display name "save" plus the
        // extension for text/plain, giving save.txt.
        pick(true, "", Activity.RESULT_OK, saved);

        assertEquals("PickerHelper.OnPickerComplete("
                + new File(activity.getFilesDir(), "save.txt").getPath() + ")", Unity.messages().get(0));
    }

    @Test
    public void withoutCopyTheDocumentPathIsPassedOn() {
        // Without copying, document URIs become paths: primary:DCIM/a.jpg goes under
        // /storage/emulated/0 and raw:/sdcard/b.jpg keeps its raw path, while media image:12 is
        // expected to fail as not found.
        pick(false, "a.jpg", Activity.RESULT_OK,
                Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADCIM%2Fa.jpg"));
        pick(false, "b.jpg", Activity.RESULT_OK,
                Uri.parse("content://com.android.providers.downloads.documents/document/raw%3A%2Fsdcard%2Fb.jpg"));
        pick(false, "c.jpg", Activity.RESULT_OK,
                Uri.parse("content://com.android.providers.media.documents/document/image%3A12"));

        assertEquals(Arrays.asList("PickerHelper.OnPickerComplete(/storage/emulated/0/DCIM/a.jpg)",
                "PickerHelper.OnPickerComplete(/sdcard/b.jpg)",
                "PickerHelper.OnPickerFailure(Failed to find the file)"), Unity.messages());
    }

    @Test
    public void failuresReachTheFailureCallback() {
        Picker.SetCallbackObject("Saves");
        Picker.SetCallbackMethodFailure("OnPickFailed");
        // The callback names are restored in finally, so other tests see the defaults even if a
        // step throws.
        try {
            // A null activity fails at opening the picker, before any chooser starts.
            Picker.Show(null, "Choose a save", "text/plain", true, "slot1.txt");
            // Cancelling gives a pick failure, the missing lost file a find failure, and a
            // nameless document with no output name a copy failure.
            pick(true, "slot1.txt", Activity.RESULT_CANCELED, null);
            pick(true, "slot1.txt", Activity.RESULT_OK, Uri.parse("content://" + AUTHORITY + "/document/lost"));
            pick(true, null, Activity.RESULT_OK, Uri.parse(saved + "?nameless"));
        } finally {
            Picker.SetCallbackObject("PickerHelper");
            Picker.SetCallbackMethodFailure("OnPickerFailure");
        }

        assertEquals(Arrays.asList(
                "Saves.OnPickFailed(Failed to open the picker)",
                "Saves.OnPickFailed(Failed to pick the file)",
                "Saves.OnPickFailed(Failed to find the file)",
                "Saves.OnPickFailed(Failed to copy the file)"), Unity.messages());
    }

    @Test
    public void pickedDocumentTellsItsNameSizeAndType() {
        Picker.Show(activity, "Choose a save", "text/plain", false, "");
        shadowOf(Looper.getMainLooper()).idle();
        Picker picker = (Picker) activity.getFragmentManager().findFragmentByTag("FilePicker");
        Uri lost = Uri.parse("content://" + AUTHORITY + "/document/lost");

        assertEquals("save", picker.GetFileName(saved));
        // The size is the byte count as a string, "7"; for the missing file SIZE is null and the
        // answer is "Unknown".
        assertEquals(String.valueOf(CONTENT.length), picker.GetFileSize(saved));
        assertEquals("Unknown", picker.GetFileSize(lost));
        assertEquals("txt", picker.GetFileType(activity, saved));
    }
}
