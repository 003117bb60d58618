// Part of the OkGo replacement (stubs): bytes received so far of a download.
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    /** -1 when the server gives no length. */
    public long totalSize;
}
