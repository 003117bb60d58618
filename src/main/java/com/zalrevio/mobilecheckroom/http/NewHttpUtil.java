/*
 * Lazily created singleton that wraps one static xUtils HttpUtils client, set up with no response
 * cache, no retries and 60-second timeouts. The GET, POST and asynchronous download methods first
 * check connectivity. When the device is offline they post a message to a handler that shows a
 * network-error toast, but they still send the request, so the failure also reaches the callback.
 * getRequestParams builds params that carry the authentication header, and downloadSync turns
 * xUtils' HttpException into MHttpException.
 */
package com.zalrevio.mobilecheckroom.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalrevio.mobilecheckroom.R;
import com.zalrevio.mobilecheckroom.model.MySoftCommonDataManager;

import java.io.File;
import java.io.InputStream;

public class NewHttpUtil {
    /**
     * 单例
     */
    private static volatile NewHttpUtil sInstance;
    /**
     * 超时时间
     */
    private static final int TIMEOUT = 60 * 1000;
    /**
     * HttpClient
     */
    private static HttpUtils sClient;


    /**
     * Built during class initialization, so it binds to the Looper of the thread that first
     * touches this class, and that thread must have one. It ignores the message contents and only
     * shows the toast.
     */
    private static Handler sHander = new Handler(){
        public void handleMessage(Message msg) {
            Context context = MySoftCommonDataManager.getInstance().getContext();
            Toast.makeText(context,context.getResources().getString(R.string.network_error),Toast.LENGTH_SHORT).show();
        };
    };
    /*
        * 构造方法
  	    */
    private NewHttpUtil() {
        sClient = new HttpUtils();
        // A cache size of 0 turns off xUtils' GET response cache, so every get goes to the
        // network.
        sClient.configHttpCacheSize(0);
        // With 0 retries, a failed request is reported to its callback once and is not sent again.
        sClient.configRequestRetryCount(0);

        /**设置连接超时*/
        sClient.configTimeout(TIMEOUT);
        // 60 * 1000 = 60000 ms applies to both the connect phase and each socket read.
        sClient.configSoTimeout(TIMEOUT);
    };

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully built
     * instance.
     */
    public static NewHttpUtil getInstance() {
        if (sInstance == null)
            synchronized (NewHttpUtil.class) {
                if (sInstance == null) {
                    sInstance = new NewHttpUtil();
                }
            }
        return sInstance;
    }

    /**
     * Clears only the instance; sClient stays in use until the next getInstance runs the
     * constructor and replaces it.
     */
    public static void destroy() {
        sInstance = null;
    }

    public static RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        // The header value is read when the params are built, so params created before the header
        // changes keep the old value.
        params.addHeader("AuthenticationHeader", MySoftCommonDataManager.getInstance().getHeader());
        return params;
    }

    public void get(String urlString, RequestCallBack<String> callBack) {
        // The check does not stop the send; offline requests still go out and fail through the
        // callback.
        checkNetStatus();
        sClient.send(HttpRequest.HttpMethod.GET, urlString, callBack);
    }

    public void get(String urlString, RequestParams params, RequestCallBack<String> callBack) {
        checkNetStatus();
        sClient.send(HttpRequest.HttpMethod.GET, urlString, params, callBack);
    }

    public void post(String urlString, RequestCallBack<String> callBack) {
        checkNetStatus();
        sClient.send(HttpRequest.HttpMethod.POST, urlString, callBack);
    }

    public void post(String urlString, RequestParams params, RequestCallBack<String> callBack) {
        checkNetStatus();
        sClient.send(HttpRequest.HttpMethod.POST, urlString, params, callBack);
    }


    private void checkNetStatus(){
        NetWorkUtil.NetType type = NetWorkUtil.getAPNType(MySoftCommonDataManager.getInstance().getContext());
        // Only noneNet shows the toast; message code 0 has no meaning to the handler.
        if(type==NetWorkUtil.NetType.noneNet){
            sHander.sendMessage(sHander.obtainMessage(0));
        }
    }

    public void download(String urlString, String target, RequestParams params, boolean isAutoResume,
                         boolean isAutoRename, RequestCallBack<File> callBack){
        checkNetStatus();
        sClient.download(urlString, target, params, isAutoResume, isAutoRename, callBack);
    }

    public void download(String urlString, String target, boolean isAutoResume, boolean isAutoRename,
                         RequestCallBack<File> callBack){
        download(urlString, target, null, isAutoResume, isAutoRename, callBack);
    }

    /**
     * Runs no connectivity check and blocks the calling thread until the response stream is
     * available.
     */
    public InputStream downloadSync(String url) throws MHttpException {
        try {
            return sClient.sendSync(HttpRequest.HttpMethod.GET, url);
        } catch (HttpException e) {
            throw new MHttpException(e);
        }
    }
}
