/*
 * Scans SQLite tables for file URLs, downloads the missing files over HTTP, and writes each file's
 * local path back into the row that holds its URL. prepare runs each DownloadFileRule as a query
 * and splits the URLs it finds into two groups: files not yet on disk, which it returns as
 * DownloadBeans, and files already on disk, whose paths it records at once. download feeds those
 * beans through an MQueue that limits how many requests are open at a time. Each saved file has
 * its path update posted to one HandlerThread, so single-row writes run one after another.
 * Progress, completion and failure reach an optional DownloadCallback.
 */
package com.zalrevio.mobilecheckroom.logical;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zalrevio.L;
import com.zalrevio.exception.NoSdcardException;
import com.zalrevio.exception.SdcardNoSpaceException;
import com.zalrevio.mobilecheckroom.db.DbTools;
import com.zalrevio.mobilecheckroom.db.MSqlBuilder;
import com.zalrevio.mobilecheckroom.db.MStatement;
import com.zalrevio.mobilecheckroom.http.OkHttpUtil;
import com.zalrevio.util.StorageUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * 下载工具类
 *
 */
public class DownloadUtils {
    private static final String TAG = "DownloadUtils";
    private Context mContext;
    /**
     * Runs on mUpdateThread's looper. success posts each single-row path update here, so those
     * writes run in order on one thread and never in OkHttp's callback threads.
     */
    private Handler mHandler;
    /**
     * 下载文件更新线程， 只用于更新sqlite的表的字段值
     */
    private HandlerThread mUpdateThread = new HandlerThread("DownloadUpdateThread");

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile DownloadUtils sInstance = null;

    /**
     * onStart and onComplete run on the thread that called download. onProgress runs either on the
     * update thread after a saved file, or on an OkHttp callback thread after an HTTP error
     * response. onFailure runs on an OkHttp callback thread.
     */
    public interface DownloadCallback {
        public void onStart();
        /**
         * 下载进度
         * @param current 当前的个数
         * @param total 总个数
         */
        public void onProgress(int current, int total);
        public void onComplete();
        /**
         * 下载失败
         * @param downloadUrl 下载失败的url
         * @param errorMsg 错误信息
         */
        public void onFailure(String downloadUrl, String errorMsg);
    }

    /**
     * The keys of urlLocalPathPairs are the columns prepare selects, and each value is the column
     * that receives the local path. When needDownload is false, paths for files already on disk
     * are still written back.
     */
    public static class DownloadFileRule {
        /**
         * 需要下载的文件对应的table名字
         */
        public String tableName;
        /**
         * url所在字段与需要存放本地文件绝对路径的字段一一对应
         */
        public Map<String, String> urlLocalPathPairs;
        /**
         * 下载条件进一步过滤查询条件，不包含where关键字
         */
        public String condition;
        /**
         * 下载文件时，该字段(该表）是否需要下载
         */
        public boolean needDownload = true;
        @Override
        public String toString() {
            return "DownloadRule [tableName=" + tableName + ", urlLocalPathPairs=" + urlLocalPathPairs + "]";
        }
    }

    public static class DownloadBean {
        /**
         * 需要下载的url
         */
        public String url;
        /**
         * 文件保存本地的path
         */
        public String localPath;
        /**
         * url在数据表的字段名字
         */
        public String urlColumnName;
        /**
         * 本地保存文件路径在数据表对应的字段名字
         */
        public String pathColumnName;
        /**
         * 需要下载文件所在的数据表名字
         */
        public String tableName;
        /**
         * 执行下载前需要判定的，对该表判定的where条件部分。
         * 根据需要可以为空。不包含where关键字。eg:a=1 and b<>2
         */
        public String condition;

        /**
         * Identity is table, url column and url. The same url read from two rows of one column is
         * therefore queued once, and prepare relies on this in beans.contains.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((tableName == null) ? 0 : tableName.hashCode());
            result = prime * result + ((url == null) ? 0 : url.hashCode());
            result = prime * result + ((urlColumnName == null) ? 0 : urlColumnName.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            DownloadBean other = (DownloadBean) obj;
            if (tableName == null) {
                if (other.tableName != null)
                    return false;
            } else if (!tableName.equals(other.tableName))
                return false;
            if (url == null) {
                if (other.url != null)
                    return false;
            } else if (!url.equals(other.url))
                return false;
            if (urlColumnName == null) {
                if (other.urlColumnName != null)
                    return false;
            } else if (!urlColumnName.equals(other.urlColumnName))
                return false;
            return true;
        }

        @Override
        public String toString() {
            return "DownloadBean [url=" + url + ", localPath=" + localPath + ", urlColumnName=" + urlColumnName
                    + ", pathColumnName=" + pathColumnName + ", tableName=" + tableName + "]";
        }
        /**
         * Builds the WHERE body for the path update. For example, condition "a=1", column "pic"
         * and URL "x'y" give "a=1 AND pic='x''y'". This matches every row holding that URL, not
         * just one row.
         */
        public String ruleCondition() {
            String cond = "";
            if (!TextUtils.isEmpty(condition)) {
                cond += condition + " AND ";
            }
            // url中的单引号需转义，避免破坏SQL语句
            cond += urlColumnName + "='" + (url == null ? null : url.replace("'", "''")) + "'";
            return cond;
        }
    }

    /**
     * The thread must be started before getLooper, because a HandlerThread that is not running has
     * no looper to give the Handler.
     */
    private DownloadUtils(Context context) {
        mContext = context;
        mUpdateThread.start();
        mHandler = new Handler(mUpdateThread.getLooper());
    }

    public static DownloadUtils getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadUtils.class) {
                if (sInstance == null) {
                    sInstance = new DownloadUtils(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 扫描sqlite对应文件，准备需要下载的数据
     *
     * @param rules
     * @param dbName
     * @return
     */
    @SuppressWarnings("resource")
    public List<DownloadBean> prepare(List<DownloadFileRule> rules, String dbName) throws NoSdcardException,
            SdcardNoSpaceException {
        // No rules gives null rather than an empty list, so callers must check for null.
        if (rules == null || rules.size() == 0)
            return null;
        L.d(TAG, "prepare...");
        DbTools dbTools = DbTools.getInstance(mContext, dbName);
        SQLiteDatabase db = dbTools.getDatabase();
        // 准备要下载的
        List<DownloadBean> beans = new ArrayList<DownloadBean>();
        // 已经下载过的
        List<DownloadBean> existedBeans = new ArrayList<DownloadBean>();
        Cursor cursor = null;
        String query = null;
        String dir = StorageUtils.getImagesDir(mContext);
        // Each rule selects only its URL columns, filtered by its optional condition.
        for (DownloadFileRule rule : rules) {
            String tableName = rule.tableName;
            Set<String> columns = rule.urlLocalPathPairs.keySet();
            query = MSqlBuilder.query(tableName, columns, rule.condition);
            try {
                cursor = db.rawQuery(query, null);
                while (cursor != null && cursor.moveToNext()) {
                    for (String column : columns) {
                        String localPathColumn = rule.urlLocalPathPairs.get(column);
                        String url = cursor.getString(cursor.getColumnIndex(column));
                        // The literal text "null" is treated as no URL, the same as an empty
                        // value.
                        if (TextUtils.isEmpty(url) || "null".equals(url)) { // 文件的url为空在此省略
                            continue;
                        }
                        // The file name is whatever follows the last '/'. For example,
                        // ".../a/b.jpg" becomes "b.jpg" under the images directory, so matching is
                        // by file name alone.
                        String fileName = url.substring(url.lastIndexOf("/") + 1,
                                url.length());
                        File file = new File(dir, fileName); // 文件位于img目录下
                        DownloadBean bean = new DownloadBean();
                        bean.localPath = file.getAbsolutePath();
                        bean.url = url;
                        bean.urlColumnName = column;
                        bean.pathColumnName = localPathColumn;
                        bean.tableName = rule.tableName;
                        bean.condition = rule.condition;
                        // A missing file is queued only once per equal bean. A file already on
                        // disk is always listed, even when needDownload is false.
                        if (!file.exists()) {
                            if (rule.needDownload && !beans.contains(bean)) {
                                beans.add(bean);
                            }
                        } else {
                            existedBeans.add(bean);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        // Paths of files already on disk are written in one transaction before the list to
        // download is returned.
        execRules(existedBeans, dbName);
        return beans;
    }

    /**
     * Blocks the calling thread until every bean has been handled or a failure forces the queue to
     * quit.
     */
    public void download(List<DownloadBean> beans, final String dbName, final DownloadCallback listener) {
        L.d(TAG, "download...");
        notifyStart(listener);
        final MQueue<DownloadBean> queue = new MQueue<DownloadBean>(beans);
        // Requests are sent without waiting for their replies. Instead, poll blocks once the
        // queue's running limit is reached, and returns null when the queue is empty or has been
        // quit.
        while (true) {
            final DownloadBean bean = queue.poll();
            if (bean == null) { // 已经全部处理完
                break;
            }
            final long start = System.currentTimeMillis();
            OkHttpUtil.getAsync(bean.url, new Callback() {

                @Override
                public void onResponse(Response response) throws IOException {
                    Thread currentT = Thread.currentThread();
                    L.v(TAG, "onResponse currentThread:" + currentT);
                    long reqTime = System.currentTimeMillis();
                    L.d(TAG, "request file used time:" + (reqTime - start) + "ms");
                    if (response.isSuccessful()) {
                        try {
                            OkHttpUtil.handleDownloadFile(bean.localPath, response);
                            long downTime = System.currentTimeMillis();
                            L.d(TAG, "download file used time:" + (downTime - reqTime) + "ms");
                            // The queue slot is freed only after the path update has run on the
                            // update thread, so a pending database write still counts as a running
                            // download.
                            success(bean, dbName, queue, listener);
                        } catch (IOException e) {
                            // 下载过程已经中断，不管是否下载剩余数据，直接告诉用户
                            L.e(TAG, "download failed, url:" + bean.url, e);
                            // A forced quit clears the beans not yet polled and wakes poll and
                            // quit(false), so the loop ends and onComplete is skipped. Requests
                            // already in flight still report their own outcome, and each one that
                            // fails calls onFailure again.
                            queue.quit(true);
                            notifyFailure(listener, bean.url, e.getMessage());
                        }
                    } else {
                        L.e(TAG, "download failed, code:" + response.code() + ", url:" + bean.url);
                        // An HTTP error is counted as handled and not as a failure, so it advances
                        // progress and can still lead to onComplete. The lock keeps the count
                        // increment and the reported value paired.
                        synchronized (queue) {
                            queue.next();
                            notifyProgress(listener, queue.current(), queue.size());
                        }
                        // The body was not read on this path, so it is closed here to release the
                        // connection.
                        response.body().close();
                    }

                }

                @Override
                public void onFailure(Request request, IOException e) {
                    L.e(TAG, "download failed, url:" + bean.url, e);
                    // 下载过程已经中断，不管是否下载剩余数据，直接告诉用户
                    queue.quit(true);
                    notifyFailure(listener, bean.url, e.getMessage());
                }
            });
        }
        // 未报错时，等待全部处理完后结束下载
        if (!queue.isQuited() && queue.quit(false)) {
            notifyComplete(listener);
        }
    }

    private void success(final DownloadBean bean, final String dbName, final MQueue<DownloadBean> queue,
            final DownloadCallback listener) {
        mHandler.post(new Runnable() {
            public void run() {
                execRules(bean, dbName);
                synchronized (queue) {
                    queue.next();
                    notifyProgress(listener, queue.current(), queue.size());
                }
            }
        });
    }

    /**
     * Runs on the update thread. Any exception is logged and swallowed, so the progress step
     * posted after it still runs.
     */
    private void execRules(DownloadBean bean, String dbName) {
        long start = System.currentTimeMillis();
        DbTools dbTools = DbTools.getInstance(mContext, dbName);
        try {
            SQLiteDatabase db = dbTools.getDatabase();
            MStatement stmt = MSqlBuilder.updateStatement(db, bean.tableName, bean.pathColumnName, bean.localPath,
                    bean.ruleCondition());
            stmt.executeUpdateDelete();
        } catch (Exception e) {
            L.ef(TAG, StorageUtils.getExceptionFile(), "downloading execRules.exception", e, true);
        }
        long end = System.currentTimeMillis();
        L.d(TAG, "update Sql used time: " + (end - start) + "ms");
    }

    /**
     * If any update throws, setTransactionSuccessful is never reached, so endTransaction rolls
     * back the whole batch and the exception is only logged. The non-exclusive (IMMEDIATE)
     * transaction still lets other connections read.
     */
    private void execRules(List<DownloadBean> beans, String dbName){
        DbTools dbTools = DbTools.getInstance(mContext, dbName);
        SQLiteDatabase db = dbTools.getDatabase();
        long start = System.currentTimeMillis();
        db.beginTransactionNonExclusive();
        try {
            for(DownloadBean bean : beans){
                MStatement stmt = MSqlBuilder.updateStatement(db, bean.tableName, bean.pathColumnName, bean.localPath,
                        bean.ruleCondition());
                stmt.executeUpdateDelete();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            L.ef(TAG, StorageUtils.getExceptionFile(), "pre download execRules.exception", e, true);
        } finally {
            db.endTransaction();
        }
        long end = System.currentTimeMillis();
        L.d(TAG, "update Sqls used time: " + (end - start) + "ms");
    }

    /**
     * Lets callers queue their own work behind the pending path updates on the same thread.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * A null listener is allowed by every notify helper and simply gets no calls.
     */
    private void notifyStart(DownloadCallback listener) {
        if (listener != null) {
            listener.onStart();
        }
    }

    private void notifyProgress(DownloadCallback listener, int current, int total) {
        if (listener != null) {
            listener.onProgress(current, total);
        }
    }

    private void notifyComplete(DownloadCallback listener) {
        if (listener != null) {
            listener.onComplete();
        }
    }

    private void notifyFailure(DownloadCallback listener, String url, String message) {
        if (listener != null){
            listener.onFailure(url, message);
        }
    }
}
