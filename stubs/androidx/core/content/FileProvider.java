/*
 * Stand-in for the androidx support library's FileProvider (not served here), under the name and
 * member that Utils calls: a(context, authority, file) gives the file's content URI under that
 * authority.
 */
package androidx.core.content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri a(Context context, String authority, File file) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .path(file.getAbsolutePath()).build();
    }
}
