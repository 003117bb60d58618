// Stand-in for MagicWindow's deep-link SDK (not rebuilt): no app store holds a deferred link here,
// so the check reports an ordinary start.
package cn.magicwindow;

import android.content.Context;

import cn.magicwindow.mlink.YYBCallback;

public class MLink {
    private final Context context;

    private MLink(Context context) {
        this.context = context;
    }

    public static MLink getInstance(Context context) {
        return new MLink(context);
    }

    public void checkYYB(YYBCallback callback) {
        callback.onFailed(context);
    }
}
