/*
 * Both methods resolve a path or URL to a local File on the IO scheduler and deliver it on the
 * main thread. Anything starting with http, which includes https, is downloaded synchronously
 * through OkGo and converted to a file. Anything else is wrapped as a File without checking that
 * it exists. The two methods are identical.
 */
package com.zalrevio.plugin.utils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.FileConvert;
import com.zalrevio.core.utils.FileManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.Response;

public class MediaHelper {

    public static Observable<File> savePhotoToAlbum(String url) {
        // just evaluates FileManager.getAbsolutePath immediately on the calling thread when the
        // Observable is built, not on the IO scheduler; only the map step runs later.
        return Observable.just(FileManager.getAbsolutePath(url))
                .map(new Function<String, File>() {
                    @Override
                    public File apply(String path) throws Exception {
                        final File file;
                        if (path.startsWith("http")) {
                            Response response = OkGo.<File>get(path).execute();
                            try {
                                // convertResponse declares Throwable, so it is wrapped in an
                                // Exception to fit apply's signature; subscribers receive it
                                // through onError.
                                file = new FileConvert().convertResponse(response);
                            } catch (Throwable throwable) {
                                throw new Exception(throwable);
                            }
                        } else {
                            file = new File(path);
                        }
                        return file;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<File> saveVideoToAlbum(String url) {
        return Observable.just(FileManager.getAbsolutePath(url))
                .map(new Function<String, File>() {
                    @Override
                    public File apply(String path) throws Exception {
                        final File file;
                        if (path.startsWith("http")) {
                            // Same download path as savePhotoToAlbum; nothing here depends on the
                            // media type.
                            Response response = OkGo.<File>get(path).execute();
                            try {
                                file = new FileConvert().convertResponse(response);
                            } catch (Throwable throwable) {
                                throw new Exception(throwable);
                            }
                        } else {
                            file = new File(path);
                        }
                        return file;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
