package share;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the share plugin's holder of its context and of the activity, which may be null. */
public final class ShareContext {
    public final Object context;
    public Object activity;

    public ShareContext(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }
}
