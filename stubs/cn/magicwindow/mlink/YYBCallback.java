// Stand-in for MagicWindow's deep-link SDK (not rebuilt): the app-store link check's answer.
package cn.magicwindow.mlink;

import android.content.Context;

public interface YYBCallback {
    void onFailed(Context context);

    void onSuccess();
}
