/*
 * Stand-in for the androidx support library's task stack builder (not served here), under the name
 * and members that Notifer calls. It hands its work on to android.app.TaskStackBuilder.
 */
package androidx.core.app;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

public class r {
    private final TaskStackBuilder stack;

    private r(TaskStackBuilder stack) {
        this.stack = stack;
    }

    public static r a(Context context) {
        return new r(TaskStackBuilder.create(context));
    }

    /** Adds the intent with the parent stack of its activity; a null intent throws. */
    public r a(Intent intent) {
        stack.addNextIntentWithParentStack(intent);
        return this;
    }
}
