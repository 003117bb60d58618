/*
 * Finds local image files recorded in database rows, uploads them one at a time, and rewrites each
 * row once its upload succeeds. upload() first calls prepare(), which turns each UploadRule into
 * SQL conditions via queryCondition() and collects unique UploadBean entries for files that have a
 * local path but no URL yet. Each bean is taken from an MQueue and posted asynchronously. The HTTP
 * callback parses the JSON reply and, on success, passes the work to uploadSuccess(), which
 * renames the file and updates the row on one shared HandlerThread. Progress, completion and
 * failure reach the caller through UploadCallback, and every reported failure quits the queue.
 */
package com.zalrevio.mobilecheckroom.logical;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zalrevio.L;
import com.zalrevio.exception.NoSdcardException;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * 按照规定的文件路径、表名，查询相关记录，有效文件按顺序依次上传。
 * 
 * 图片上传成功之后，更新数据表中的图片路径。
 * 
 */
public class UploadUtils {
    private static final String TAG = "UploadUtils";
    private static final String PARAM_STATUS = "status";
    private static final String PARAM_ORIGINAL = "original";
    private static final String PARAM_MSG = "msg";
    /**
     * Value of the reply's status field that means the upload was accepted; any other value is
     * treated as an error that carries a msg field.
     */
    private static final int STATUS_OK = 1;
    private Context mContext;
    private static volatile UploadUtils sInstance = null;
    /**
     * A single background thread shared by every upload; all row updates after successful uploads
     * run on it, in the order they are posted.
     */
    private HandlerThread mUpdateThread = new HandlerThread("UploadUpdateThread");
    private Handler mHandler;

    private UploadUtils(Context context) {
        mContext = context;
        // The thread must be started first, because getLooper() returns null for a thread that is
        // not running and the Handler could not be built.
        mUpdateThread.start();
        mHandler = new Handler(mUpdateThread.getLooper());
    }

    /**
     * Lazily creates the one instance with double-checked locking on the volatile field; the
     * context given on the first call is kept, and contexts passed on later calls are ignored.
     */
    public static UploadUtils getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadUtils.class) {
                if (sInstance == null) {
                    sInstance = new UploadUtils(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 按照{@link UploadRule}时的规则，查询出所有可用的图片记录。<br/>
     * 规则包括：表名，查询字段，查询条件。
     * 
     * 
     * @param rules
     * @param dbName
     * @return
     */
    private List<UploadBean> prepare(List<UploadRule> rules, String dbName) {
        L.i(TAG, "prepare...");
        DbTools dbTools = DbTools.getInstance(mContext, dbName);
        SQLiteDatabase db = dbTools.getDatabase();
        List<UploadBean> datas = new ArrayList<UploadBean>();
        // Each rule gives one query per relation key, built by queryCondition(). Every row is
        // still read for all mapped columns, with their url columns.
        for (UploadRule rule : rules) {
            String tableName = rule.tableName;
            Set<String> columns = rule.relations.keySet();
            List<String> conditions = rule.queryCondition();
            for (String condition : conditions) {
                String querySql = MSqlBuilder.query(tableName, null, condition);
                L.i(TAG, "querySql:" + querySql);
                Cursor c = null;
                try {
                    c = db.rawQuery(querySql, null);
                    while (c != null && c.moveToNext()) {
                        for (String columnName : columns) {
                            String urlColumn = rule.relations.get(columnName);
                            String localPath = c.getString(c.getColumnIndex(columnName));
                            // Because every column is read, columns the condition did not filter
                            // can be empty or already uploaded (url set). The literal text "null"
                            // is skipped as well.
                            if (TextUtils.isEmpty(localPath) || "null".equals(localPath)
                                    || !TextUtils.isEmpty(c.getString(c.getColumnIndex(urlColumn)))) {
                                continue;
                            }
                            UploadBean bean = new UploadBean();
                            bean.tableName = tableName;
                            bean.localPath = localPath;
                            bean.localPathColumnName = columnName;
                            bean.imgUrlColumn = urlColumn;
                            // The rule's own condition is stored, not the generated per-column
                            // query; updateCondition() later adds only the local-path match to it.
                            bean.condition = rule.condition;
                            // Equality uses only localPath and tableName. If two columns of one
                            // table hold the same path, only the first column reached gets a bean,
                            // so only its URL column is written later.
                            if (!datas.contains(bean)) {
                                datas.add(bean);
                            }
                        }
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
        return datas;

    }

    /**
     * 上传图片，并在成功后修改数据库的图片路径
     * 
     * @param uploadUrl
     *            图片上传服务地址
     * @param rules
     *            上传规则
     * @param dbName
     *            数据库名称
     * @param callback
     */
    public void upload(final String uploadUrl, List<UploadRule> rules, final String dbName, final UploadCallback callback) {
        // For null or empty rules no callback fires at all, not even onStart.
        if (rules == null || rules.size() == 0) {
            return;
        }
        // The queries run synchronously on the caller's thread before onStart is sent.
        final List<UploadBean> datas = prepare(rules, dbName);

        L.i(TAG, "upload...");
        notifyStart(callback);
        final MQueue<UploadBean> queue = new MQueue<UploadBean>(datas);
        while (true) {
            final UploadBean bean = queue.poll();
            if (bean == null) {
                break;
            }
            File file = new File(bean.localPath);
            if (!file.exists()) {
                L.e(TAG, "!file.exist()." + bean.localPath);
                // A missing file is skipped here, so it never reaches the server and no failure is
                // reported for it.
                queue.next();
                continue;
            }

            // Sends the file under the form field "file" as image/jpeg; the result arrives later
            // through this Callback rather than as a return value.
            OkHttpUtil.postAsync(uploadUrl, "file", file, "image/jpeg", new Callback() {

                @Override
                public void onResponse(Response response) throws IOException {
                    String content = response.body().string();
                    try {
                        JSONObject jsonObj = new JSONObject(content);
                        int status = jsonObj.getInt(PARAM_STATUS);
                        // Example: the reply {"status":1,"original":"img/a.jpg"} leads to
                        // uploadSuccess with "img/a.jpg", while {"status":0,"msg":"..."} quits the
                        // queue and reports msg.
                        if (status == STATUS_OK) {
                            final String original = jsonObj.getString(PARAM_ORIGINAL);
                            uploadSuccess(dbName, callback, queue, bean, original);
                        } else {
                            String msg = jsonObj.getString(PARAM_MSG);
                            L.e(TAG, msg);
                            queue.quit(true);
                            // Here the upload URL is passed as the first onFailure argument,
                            // whereas the network-failure path below passes the local file path.
                            notifyFailure(callback, uploadUrl, msg);
                        }

                    } catch (JSONException e) {
                        // A body that is not JSON, or that lacks the expected keys, lands here,
                        // because getInt and getString throw JSONException for a missing key.
                        L.e(TAG, "JSONException:" + content);
                        queue.quit(true);
                        notifyFailure(callback, uploadUrl, "JSONException:" + content);
                    }
                }

                @Override
                public void onFailure(Request request, IOException exception) {
                    queue.quit(true);
                    L.e(TAG, "bean.localPath:" + bean.localPath, exception);
                    notifyFailure(callback, bean.localPath, exception.getMessage());
                }
            });
        }
        // onComplete is sent only if no failure has already quit the queue and quit(false) returns
        // true.
        if (!queue.isQuited() && queue.quit(false)) {
            notifyComplete(callback);
        }
    }

    private void uploadSuccess(final String dbName, final UploadCallback callback, final MQueue<UploadBean> queue, final UploadBean bean,
            final String original) {
        // Renaming and the database write are posted to the single update thread, so rows are
        // updated one at a time even when replies arrive on other threads.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // An empty original skips both the rename and the row update, but the queue is
                // still advanced below.
                if (!TextUtils.isEmpty(original)) {
                    try {
                        // Keeps the text after the last slash: "img/2/a.jpg" gives "a.jpg". With
                        // no slash, lastIndexOf returns -1, so the whole string is kept.
                        String fileName = original.substring(original.lastIndexOf("/") + 1, original.length());
                        String path = StorageUtils.getImagesDirOnlyRead(mContext);
                        File file = new File(path, fileName);
                        File oldFile = new File(bean.localPath);
                        // If the move into the images directory fails, the row keeps pointing at
                        // the old file.
                        if (!oldFile.renameTo(file)) {
                            file = oldFile;
                        }

                        // 图片上传成功之后，更新数据表中的图片路径
                        DbTools dbTools = DbTools.getInstance(mContext, dbName);
                        SQLiteDatabase db = dbTools.getDatabase();
                        MSqlBuilder.UpdateSet set = new MSqlBuilder.UpdateSet();
                        set.addSet(bean.imgUrlColumn, original);
                        set.addSet(bean.localPathColumnName, file.getAbsolutePath());
                        // The WHERE clause matches rows that still hold the old local path, and
                        // the URL and new path are written into them.
                        MStatement sql = MSqlBuilder.updateStatement(db, bean.tableName, set.columnNames, set.values, bean.updateCondition());
                        sql.executeUpdateDelete();
                        L.d(TAG, "updateSql:" + sql);
                    } catch (NoSdcardException e) {
                        L.e(TAG, "", e);
                        queue.quit(true);
                        notifyFailure(callback, bean.localPath, e.getMessage());
                        e.toast();
                        return;
                    }
                }
                // Advancing the queue and reading current() and size() under the queue's lock
                // keeps the reported pair consistent.
                synchronized (queue) {
                    queue.next();
                    notifyProgress(callback, queue.current(), queue.size());
                }
            }
        });
    }

    private void notifyStart(UploadCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
    }

    private void notifyProgress(UploadCallback callback, int progress, int total) {
        if (callback != null) {
            callback.onProgress(progress, total);
        }
    }

    private void notifyComplete(UploadCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    private void notifyFailure(UploadCallback callback, String localpath, String errorMsg) {
        if (callback != null) {
            callback.onFailure(localpath, errorMsg);
        }
    }

    public static interface UploadCallback {
        void onStart();

        void onProgress(int progress, int total);

        void onComplete();

        void onFailure(String localpath, String errorMsg);
    }

    public static class UploadRule {
        public String tableName;
        public String condition;
        public Map<String, String> relations;

        /**
         * Builds one WHERE text per relation key, each requiring the URL column to be empty and
         * the path column to be filled. Example: condition "proj='7'" with relations {photo:
         * photoUrl} gives "proj='7' AND (photoUrl IS NULL OR photoUrl='') AND (photo IS NOT NULL
         * AND photo <> '')". An empty condition starts the text with "1=1". Returns null when
         * relations is null.
         */
        public List<String> queryCondition() {
            List<String> results = new ArrayList<String>();
            if (relations == null) {
                results = null;
            } else {
                Set<String> keys = relations.keySet();
                for (String key : keys) {
                    StringBuilder sb = new StringBuilder(TextUtils.isEmpty(condition) ? "1=1" : condition);
                    String value = relations.get(key);
                    {
                        sb.append(" AND (");
                        sb.append(value + " IS NULL OR " + value + "=''");
                        sb.append(")");
                    }
                    {
                        sb.append(" AND (");
                        sb.append(key + " IS NOT NULL AND " + key + " <> ''");
                        sb.append(")");
                    }
                    results.add(sb.toString());
                }
            }

            return results;
        }

        @Override
        public String toString() {
            return "UploadRule [tableName=" + tableName + ", condition=" + condition + ", relations=" + relations + "]";
        }
    }

    /**
     * One pending upload: the file, its table, both columns to write, and the rule condition used
     * to find its row again.
     */
    public static class UploadBean {
        public String localPathColumnName;
        public String tableName;
        public String localPath;
        public String imgUrlColumn;
        public String condition;

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals() compares, localPath and tableName, so list
            // lookups and hashing agree.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((localPath == null) ? 0 : localPath.hashCode());
            result = prime * result + ((tableName == null) ? 0 : tableName.hashCode());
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
            UploadBean other = (UploadBean) obj;
            if (localPath == null) {
                if (other.localPath != null)
                    return false;
            } else if (!localPath.equals(other.localPath))
                return false;
            if (tableName == null) {
                if (other.tableName != null)
                    return false;
            } else if (!tableName.equals(other.tableName))
                return false;
            return true;
        }

        /**
         * Example: an empty condition, column photo and path /sd/a'b.jpg give "1=1 AND
         * photo='/sd/a''b.jpg'".
         */
        public String updateCondition() {
            StringBuilder sb = new StringBuilder(TextUtils.isEmpty(condition) ? "1=1" : condition);
            // 单引号转义，避免路径中的引号破坏SQL语句
            sb.append(" AND ").append(localPathColumnName + "='" + String.valueOf(localPath).replace("'", "''") + "'");
            return sb.toString();
        }

    }

}
