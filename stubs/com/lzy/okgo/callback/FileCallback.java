// Part of the OkGo replacement (stubs): saves the body into a file, reporting progress.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.FileConvert;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;

public abstract class FileCallback implements Callback<File> {
    private final FileConvert convert;

    /** A null name takes the last segment of the URL. */
    public FileCallback(String destFileDir, String destFileName) {
        convert = new FileConvert(destFileDir, destFileName);
        convert.setCallback(this);
    }

    @Override
    public void onStart(Request<File, ? extends Request> request) {
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        return convert.convertResponse(response);
    }

    @Override
    public void downloadProgress(Progress progress) {
    }

    @Override
    public void onError(Response<File> response) {
    }
}
