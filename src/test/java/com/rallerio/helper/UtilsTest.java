/*
 * Tests Utils' sharing, device info and file helpers on one Robolectric activity. The share tests
 * read the chooser the activity started through chooserSend and check the ACTION_SEND inside it.
 * The file test declares the FileProvider first, so the shared path can become a content URI.
 */
package com.rallerio.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    /** The send intent inside the chooser that the activity started, after checking its title. */
    private Intent chooserSend(String title) {
        // Takes the next started activity, so each call consumes one chooser; a wrong action or
        // title fails the test here.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void shareTextOpensAChooserOverAPlainTextSend() {
        Utils.ShareText(activity, "Share with", "My score", "I scored 120");

        Intent send = chooserSend("Share with");
        assertEquals("text/plain", send.getType());
        assertEquals("My score", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I scored 120", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareFileSendsItsContentUriWithReadPermission() {
        Unity.declareFileProvider(activity);
        File shot = new File(activity.getFilesDir(), "shot.png");
        Utils.ShareFile(activity, "Share with", "My base", "Look", shot.getPath(), "image/png");

        Intent send = chooserSend("Share with");
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.rallerio.helper.provider", stream.getAuthority());
        // The file in the files directory is expected as /files/shot.png under the provider,
        // readable by the receiving app through the grant flag.
        assertEquals("/files/shot.png", stream.getPath());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("My base", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deviceInfoTellsTheBuild() {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G991B");

        // The manufacturer is expected capitalized, samsung to Samsung, and joined to the model;
        // the other lines come from Build as Robolectric reports it.
        assertEquals("MODEL: Samsung SM-G991B\n"
                + "CPU ID: " + Build.CPU_ABI + "\n"
                + "DISPLAY TYPE: " + Build.DISPLAY + "\n"
                + "VERSION OS: " + Build.VERSION.RELEASE + "\n"
                + "BOOTLOADER: " + Build.BOOTLOADER, Utils.GetDeviceInfo());
    }

    @Test
    public void filesAreSavedLoadedAndDeleted() {
        // A file that does not exist, before saving or after deleting, loads as an empty string.
        assertEquals("", Utils.LoadFile(activity, "progress"));

        Utils.SaveFile(activity, "progress", "level=3");
        assertEquals("level=3", Utils.LoadFile(activity, "progress"));

        Utils.DeleteFile(activity, "progress");
        assertFalse(new File(activity.getFilesDir(), "progress").exists());
        assertEquals("", Utils.LoadFile(activity, "progress"));
    }
}
