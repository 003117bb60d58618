// Stand-in for MagicWindow's deep-link SDK (not rebuilt): session tracking does nothing here.
package cn.magicwindow;

import android.content.Context;

public class Session {
    public static void setAutoSession(Context context) {
    }
}
