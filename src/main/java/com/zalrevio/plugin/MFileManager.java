/*
 * Exposes file-system operations to the web layer as Cordova actions: existence and type checks,
 * directory creation, zip and 7z packing and unpacking, create, delete, copy or move, size, MD5,
 * read, append and directory listing. Each action takes its arguments from the JSONArray by
 * position and resolves paths through FileUtils.getAbsolutePath, or FileManager.getAbsolutePath
 * for unzip. It does the work synchronously and answers through success or error, with error
 * details built by getErrJson. Only unzip reports several results on one callback, using the CODE_
 * constants for start, progress and finish. The class keeps no state between calls beyond its
 * constants.
 */
package com.zalrevio.plugin;

import android.text.TextUtils;

import com.zalrevio.core.BaseCordovaPlugin;
import com.zalrevio.L;
import com.zalrevio.core.annotation.Action;
import com.zalrevio.core.util.FileUtils;
import com.zalrevio.core.util.MD5Utils;
import com.zalrevio.mobilecheckroom.util.ZipUtils;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.plugin.sevenzip.SevenZipCommand;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MFileManager extends BaseCordovaPlugin {
    /**
     * Values returned by type: 0 for a directory and 1 for anything else that exists.
     */
    public static final int FLAG_DIRECTORY = 0;
    public static final int FLAG_FILE = 1;
    /**
     * Stage codes passed to callback during unzip, in the order start, then progress once per
     * entry, then finish.
     */
    private final int CODE_START = 1;
    private final int CODE_PROGRESS = 2;
    private final int CODE_FINISH = 3;

    @Action("exists")
    public void exist(JSONArray message, CallbackContext callback) throws JSONException {
        String pathArg = message.getString(0);
        String path = FileUtils.getAbsolutePath(pathArg);
        File file = new File(path);
        // Answers true or false rather than an error, so a missing path is a normal result here,
        // unlike in type.
        if (file.exists()) {
            success(callback, true);
        } else {
            success(callback, false);
        }
    }

    @Action("type")
    public void type(JSONArray message, CallbackContext callback) throws JSONException {
        String pathArg = message.getString(0);
        String path = FileUtils.getAbsolutePath(pathArg);
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                success(callback, FLAG_DIRECTORY);
            } else {
                success(callback, FLAG_FILE);
            }
        } else {
            error(callback, getErrJson("文件不存在"));
        }
    }

    @Action("mkdirs")
    public void mkdirs(JSONArray message, CallbackContext callback) throws JSONException {
        String pathArg = message.getString(0);
        String path = FileUtils.getAbsolutePath(pathArg);
        File file = new File(path);
        // Any existing path counts as success, even a plain file. mkdirs creates every missing
        // parent, so a/b/c works when only a exists.
        if (file.exists()) {
            success(callback);
        } else {
            if (file.mkdirs()) {
                success(callback);
            } else {
                error(callback, getErrJson("创建目录失败"));
            }
        }
    }

    /**
     * 文件/目录压缩
     * {message} {String:出口路径}
     * {message} {JSONArray:入口路径(数组)}
     */
    @Action("zipFile")
    public void handleZip(JSONArray message, CallbackContext callback) throws JSONException {
        String pathArg = message.getString(0);
        String path = FileUtils.getAbsolutePath(pathArg);
        /**获取文件流以进行压缩文件操作*/
        try {
            // Argument 0 is the archive to write and argument 1 the list of inputs. A missing or
            // non-array argument 1 throws inside the try and is reported as a compression failure
            // instead of escaping the method.
            JSONArray filesArr = message.getJSONArray(1);
            File[] files = new File[filesArr.length()];
            for (int i = 0; i < filesArr.length(); i++) {
                String p = FileUtils.getAbsolutePath(filesArr.getString(i));
                files[i] = new File(p);
            }
            ZipUtils.zip(new File(path), files);
            success(callback);
        } catch (Exception e) {
            error(callback, getErrJson("压缩失败:" + e.getMessage()));
        }
    }

    @Action("unZipFile")
    public void handleUnzip(JSONArray message, CallbackContext callback) throws JSONException {
        String srcPath = FileManager.getAbsolutePath(message.getString(0));
        /**srcPath不能为null*/
        if ("null".equals(srcPath) || TextUtils.isEmpty(srcPath)) {
            error(callback, getErrJson("srcPath不能为空"));
            return;
        }
        /**destPath不能空*/
        String destPath = FileManager.getAbsolutePath(message.getString(1));
        if ("null".equals(destPath) || TextUtils.isEmpty(destPath)) {
            error(callback, getErrJson("destPath不能为空"));
            return;
        }
        try {
            ZipFile zipFile = new ZipFile(srcPath);
            // Entry names are decoded as UTF-8, so non-ASCII names map to the intended target
            // files and to the paths that isInsideDir checks.
            zipFile.setFileNameCharset("utf-8");
            // An invalid archive gets a single error and never triggers the start callback.
            if (zipFile.isValidZipFile()) {
                File destDir = new File(destPath);
                if (!destDir.exists()) {
                    destDir.mkdir();
                }
                callback(CODE_START, callback, true);
                // With zero entries the loop never runs, so there is no division by zero and start
                // is followed directly by finish.
                int total = zipFile.getFileHeaders().size();

                for (int i = 0; i < total; i++) {
                    FileHeader fileHeader = (FileHeader) zipFile.getFileHeaders().get(i);
                    File target = new File(destDir, fileHeader.getFileName());
                    // Each entry is checked before it is extracted, so a name such as ../x that
                    // resolves outside destDir stops the whole run with an IOException. Entries
                    // extracted before it stay on disk, and the caller receives start followed by
                    // an error.
                    if (!isInsideDir(destDir, target)) {
                        throw new IOException("压缩条目路径不合法:" + fileHeader.getFileName());
                    }
                    zipFile.extractFile(fileHeader, destPath);
                    // Percent counts entries, not bytes, using integer division: with 3 entries
                    // the calls report 33, 66 and 100.
                    callback(CODE_PROGRESS, callback, true, ((i + 1) * 100 / total));
                }
                // Sent only after every entry is extracted. It passes false where the earlier
                // stage calls pass true.
                callback(CODE_FINISH, callback, false);
            } else {
                error(callback, getErrJson("压缩文件不合法,可能被损坏."));
            }
        } catch (Exception e) {
            e.printStackTrace();
            error(callback, getErrJson("解压失败:" + e.getMessage()));
        }
    }


    @Action("createFile")
    public void handleCreateFile(JSONArray message, CallbackContext callback) throws JSONException {
        String pathArg = message.getString(0);
        String path = FileUtils.getAbsolutePath(pathArg);
        if (TextUtils.isEmpty(path) || "null".equalsIgnoreCase(path) ||
                (!path.startsWith("file:///") && !path.startsWith("/"))) {
            error(callback, getErrJson("path路径不合法"));
            return;
        }
        File file = new File(path);
        // With no second argument, the file is written with the text ##Empty instead of being left
        // empty.
        String content = message.optString(1, "##Empty");
        try {
            FileUtils.generateFile(file, content);
            success(callback);
        } catch (IOException e) {
            L.e(TAG, "文件创建失败:", e);
            error(callback, getErrJson("文件创建失败:" + e.getMessage()));
        }
    }

    @Action("deleteFile")
    public void handleDelete(JSONArray message, CallbackContext callback) throws JSONException {
        String pathArg = message.getString(0);
        String path = FileUtils.getAbsolutePath(pathArg);
        File file = new File(path);
        // The outcome depends only on the return value of FileUtils.deleteFile; no existence check
        // is made first.
        boolean result = FileUtils.deleteFile(file);
        if (result) {
            success(callback);
        } else {
            error(callback, getErrJson("删除失败"));
        }
    }

    @Action("copyFile")
    public void handleCopyFile(JSONArray message, CallbackContext callback) throws JSONException {
        String pathArg = message.getString(0);
        String path = FileUtils.getAbsolutePath(pathArg);
        String dstPathArg = message.getString(1);
        String dstPath = FileUtils.getAbsolutePath(dstPathArg);
        // Optional flag 2 turns the copy into a move. The source is deleted only after copy
        // returns true, and the result of that delete is not checked, so success can be reported
        // while the source is still present.
        boolean delete = message.optBoolean(2, false);
        try {
            boolean isCopy = FileUtils.copy(path, dstPath);
            if (isCopy) {
                if (delete) {
                    FileUtils.deleteFile(new File(path));
                }
                success(callback);
            } else {
                error(callback, getErrJson("复制失败"));
            }
        } catch (IOException e) {
            L.e(TAG, "复制操作失败：", e);
            error(callback, getErrJson("操作失败：" + e.getMessage()));
        }
    }

    @Action("getLength")
    public void getLength(JSONArray message, CallbackContext callback) throws JSONException {
        String pathArg = message.getString(0);
        String path = FileUtils.getAbsolutePath(pathArg);
        File file = new File(path);
        if (!file.exists()) {
            callback.error(getErrJson("file not exists"));
        } else {
            // Length goes back as a decimal string, not a number; a 2048-byte file yields "2048".
            callback.success(file.length() + "");
        }
    }

    @Action("md5")
    public void getMD5(JSONArray message, CallbackContext callback) throws JSONException {
        String pathArg = message.getString(0);
        String path = FileUtils.getAbsolutePath(pathArg);
        File file = new File(path);
        if (!file.exists()) {
            callback.error(getErrJson("file not exists"));
        } else {
            try {
                // The string from MD5Utils.calculateBase64Md5 is passed back unchanged, and read
                // errors become an error naming the exception.
                String md5 = MD5Utils.calculateBase64Md5(path);
                callback.success(md5);
            } catch (IOException e) {
                L.e(TAG, "getMD5: ", e);
                callback.error(getErrJson("getMD5:" + e.toString()));
            }
        }
    }

    @Action("readFile")
    public void readFile(JSONArray message, CallbackContext callback) throws JSONException {
        String pathArg = message.getString(0);
        String path = FileUtils.getAbsolutePath(pathArg);
        File resFile = new File(path);
        if (!resFile.exists()) {
            callback.error(getErrJson("file not exists"));
        } else {
            try (FileInputStream fin = new FileInputStream(resFile)) {
                byte[] contentByte = new byte[1024];
                int length;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Reads in 1024-byte chunks until read returns -1, holding the whole file in
                // memory before decoding it.
                while ((length = fin.read(contentByte)) != -1) {
                    byteArrayOutputStream.write(contentByte, 0, length);
                }
                byteArrayOutputStream.close();
                fin.close();
                // Bytes are decoded with the platform default charset.
                String content = new String(byteArrayOutputStream.toByteArray());
                callback.success(content);
            } catch (Exception e) {
                callback.error(getErrJson("read fail:" + e.getMessage()));
            }
        }
    }

    @Action("appendContent")
    public void appendContent(JSONArray message, CallbackContext callback) throws JSONException {

        String pathArg = message.getString(0);
        String destDir = FileUtils.getAbsolutePath(pathArg);
        if (TextUtils.isEmpty(destDir) || "null".equalsIgnoreCase(destDir) ||
                (!destDir.startsWith("file:///") && !destDir.startsWith("/"))) {
            error(callback, getErrJson("path路径不合法"));
            return;
        }
        String content = message.getString(1);
        // Empty content is rejected before the file is touched, so this action never creates an
        // empty file.
        if (TextUtils.isEmpty(content)) {
            error(callback, getErrJson("content不能为空"));
            return;
        }
        File file = new File(destDir);
        try {
            // An existing file is opened in append mode so its earlier content is kept. Otherwise
            // generateFile writes the content as a new file.
            if (FileUtils.isExistFile(destDir)) {
                try (FileWriter fw = new FileWriter(file, true)) {
                    char[] charbuf = new char[1024];
                    int len;
                    StringReader strr = new StringReader(content);
                    // Copies the content through a 1024-character buffer; the loop ends when the
                    // reader returns -1.
                    while ((len = strr.read(charbuf)) != -1) {
                        fw.write(charbuf, 0, len);
                    }
                    fw.flush();
                    fw.close();
                    strr.close();
                }

                success(callback);
            } else {
                FileUtils.generateFile(file, content);
                success(callback);

            }
        } catch (IOException e) {
            error(callback, getErrJson("appendwrite fail:" + e.getMessage()));
        }
    }

    @Action("lzmaFile")
    public void lzmaFile(JSONArray message, CallbackContext callback) throws JSONException {
        String pathArg = message.getString(0);
        String path = FileUtils.getAbsolutePath(pathArg);
        try {
            // Same argument layout as zipFile, with the output first and the inputs second, but
            // the inputs are passed to SevenZipCommand.compress as resolved path strings.
            JSONArray filesArr = message.getJSONArray(1);
            String[] files = new String[filesArr.length()];
            for (int i = 0; i < filesArr.length(); i++) {
                String p = FileUtils.getAbsolutePath(filesArr.getString(i));
                files[i] = p;
            }
            SevenZipCommand.compress(path, files);
            success(callback);
        } catch (Exception e) {
            error(callback, getErrJson("7z压缩失败:" + e.getMessage()));
        }
    }

    @Action("unLzmaFile")
    public void unLzmaFile(JSONArray message, CallbackContext callback) throws JSONException {
        String pathArg = message.getString(0);
        String srcPath = FileUtils.getAbsolutePath(pathArg);
        try {
            String destPath = FileUtils.getAbsolutePath(message.getString(1));
            // Argument 0 is the archive and argument 1 the destination. Unlike unZipFile, this
            // action has no per-entry path check and no progress, only one success or error.
            SevenZipCommand.deCompress(srcPath, destPath);
            success(callback);
        } catch (Exception e) {
            e.printStackTrace();
            error(callback, getErrJson("解压失败:" + e.getMessage()));
        }
    }

    @Action("contentsOfDirectory")
    public void contentsOfDirectory(JSONArray message, CallbackContext callbackContext) throws Exception {
        // The raw argument is tested for emptiness before it is resolved. The resolved path must
        // then exist and be a directory, and each failure has its own message.
        String path = message.getString(0);

        if (TextUtils.isEmpty(path)) {
            error(callbackContext, getErrJson("缺少必要的参数 path"));
            return;
        }

        File folder = new File(FileUtils.getAbsolutePath(path));
        if (!folder.exists()) {
            error(callbackContext, getErrJson("指定的文件夹路径不存在"));
            return;
        }

        if (!folder.isDirectory()) {
            error(callbackContext, getErrJson("无效的文件夹路径"));
            return;
        }
        File[] files = folder.listFiles();
        JSONArray results = new JSONArray();

        // listFiles returns null when the directory cannot be read, so both that case and an empty
        // directory give an empty array. Entry order is whatever listFiles returns.
        if (files != null && files.length > 0) {
            for (File file : files) {
                results.put(fileFormaterForJson(file));
            }
        }
        callbackContext.success(results);
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the test.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        String path = target.getCanonicalPath();
        // Adding the separator keeps out a sibling that shares the prefix: for base /data/out,
        // /data/outside/x fails while /data/out/x passes. An entry that resolves to base itself
        // also passes.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    private JSONObject fileFormaterForJson(File file) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("path", file.getAbsolutePath());
        object.put("name", file.getName());
        object.put("isFile", file.isFile());
        object.put("isHidden", file.isHidden());
        object.put("isDirectory", file.isDirectory());
        object.put("lastModified", file.lastModified());
        // length comes from FileUtils.getDirOrFileSize instead of File.length, so directories get
        // a size too.
        object.put("length", FileUtils.getDirOrFileSize(file));
        return object;
    }
}
