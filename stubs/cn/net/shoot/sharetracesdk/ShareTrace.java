// Stand-in for the install-attribution SDK (not rebuilt): keeps the context it is given.
package cn.net.shoot.sharetracesdk;

import android.content.Context;

public class ShareTrace {

    private static Context context;

    public static void init(Context context) {
        ShareTrace.context = context.getApplicationContext();
    }
}
