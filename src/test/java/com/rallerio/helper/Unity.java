/*
 * Helpers for the game's side of the tests: messages() reads what was sent to the game from
 * Robolectric's log, and declareFileProvider registers the FileProvider that sharing a file needs.
 */
package com.rallerio.helper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** The game's part. */
final class Unity {
    /** What the game received through UnityPlayer.UnitySendMessage, as "object.method(message)". */
    static List<String> messages() {
        // A new list is built on each call, so callers can slice or compare it, and the log is
        // read fresh each time.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The FileProvider that the game's manifest declares for ShareFile, with its paths. */
    static void declareFileProvider(Context context) {
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = context.getPackageName();
        provider.name = FileProvider.class.getName();
        // The authority is the package name plus .provider, which is com.rallerio.helper.provider
        // in UtilsTest.
        provider.authority = context.getPackageName() + ".provider";
        provider.metaData = new Bundle();
        // Points FileProvider at the package's xml resource file_paths; getIdentifier returns 0 if
        // there is none.
        provider.metaData.putInt("android.support.FILE_PROVIDER_PATHS", context.getResources()
                .getIdentifier("file_paths", "xml", context.getPackageName()));
        shadowOf(context.getPackageManager()).addOrUpdateProvider(provider);
    }
}
