/*
 * Downloads a zip of web content from a URL, unpacks it into the app's www directory, then adds
 * meta tags from a bundled variables.json to index.html. onExecute checks the URL and the volatile
 * isDownloading flag, so only one download runs at a time. OkGo saves the file to a temp dir and
 * reports progress on the same callback. On success, a Runner on Cordova's thread pool does the
 * unzip and the HTML rewrite, reports completion with status 2 and clears the flag. The error path
 * also clears the flag.
 */
package com.zalrevio.plugin;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.IOUtils;
import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackContextWrapper;
import com.zalrevio.core.utils.FileManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import timber.log.Timber;

public class HotUpdatePlugin extends BaseCordovaPlugin {

  /**
   * Set before a download starts and cleared only after an error or once the Runner finishes, so a
   * second request arriving in between is rejected.
   */
  private volatile boolean isDownloading = false;

  @Override
  protected boolean onExecute(String actionStr, JSONArray params, final CallbackContextWrapper contextCallback)
      throws JSONException {
    boolean handled = false;
    if ("downloadWebContent".equalsIgnoreCase(actionStr)) {
      String url = params.getString(0);
      // The startsWith check accepts both http and https URLs. Anything else, or an empty string,
      // is rejected without touching the flag.
      if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
        if (isDownloading) {
          Timber.e("当前有下载任务正在进行");
          contextCallback.error("当前有下载任务正在进行");
        } else {
          isDownloading = true;
          downloadWebContent(url, contextCallback);
        }
      } else {
        contextCallback.error("不合法的url地址");
      }

      // The action counts as handled even when it ended in an error callback.
      handled = true;
    }

    return handled;
  }

  private void downloadWebContent(final String url, final CallbackContextWrapper contextCallback) {
    //noinspection unchecked
    ((GetRequest) OkGo.get(url)
        .tag(this))
        .execute(new FileCallback(FileManager.getTempDownloadDir(activity).getPath(), null) {
          @Override
          public void onStart(Request<File, ? extends Request> request) {
            isDownloading = true;
          }

          @Override
          public void downloadProgress(Progress progress) {
            // Progress is the downloaded fraction with two decimals: for example, 512 of 1024
            // bytes gives "0.50". Each report uses status 1 on the same callback that later
            // receives status 2 or an error.
            String content = String.format(
                Locale.getDefault(),
                "%.2f",
                (progress.currentSize * 1.0f / progress.totalSize));

            contextCallback.success(true, 1, content);
          }

          @Override
          public void onSuccess(Response<File> response) {
            // Unzipping and rewriting HTML run on Cordova's thread pool rather than inside this
            // download callback.
            cordova.getThreadPool()
                .submit(new Runner(contextCallback, response.body()));
          }

          @Override
          public void onError(Response<File> response) {
            // The response message is preferred. When it is empty, the exception's message is used
            // instead.
            String message = TextUtils.isEmpty(response.message()) ?
                response.getException().getMessage() :
                response.message();
            contextCallback.error(response.code(), message);
            isDownloading = false;
          }
        });
  }

  private class Runner implements Runnable {

    private CallbackContextWrapper cbc;
    private File file;

    Runner(CallbackContextWrapper cbc, File file) {
      this.cbc = cbc;
      this.file = file;
    }

    @Override
    public void run() {
      String wwwDir = FileManager.getWwwDir(activity);
      try {
        // Archive contents are unpacked into the www directory. An IOException here reports an
        // error and skips the meta step entirely.
        FileManager.unZip(file.getPath(), wwwDir);

        try {
          // If this asset cannot be opened, the unzip alone is reported as complete with status 2
          // and no meta tags are added.
          InputStream is = activity.getAssets().open("variables.json");
          injectMeta(cbc, is);
        } catch (IOException e) {
          // 解压完成
          cbc.success(false, 2);
        }
      } catch (IOException e) {
        e.printStackTrace();
        cbc.error(e.getMessage());
      }

      // Reached on every path after the unzip attempt, which lets a new download start.
      isDownloading = false;
    }

    /**
     * Reads a JSON object from the stream, keeps its non-empty entries and writes each one as a
     * meta tag into the head of index.html. It reports status 2 once the file is written, or an
     * error otherwise. It also closes the stream it was given.
     */
    private void injectMeta(CallbackContextWrapper cbc, InputStream is) {
      InputStreamReader input = null;
      BufferedReader reader = null;
      OutputStreamWriter output = null;
      BufferedWriter writer = null;
      try {
        input = new InputStreamReader(is, "UTF-8");
        reader = new BufferedReader(input);

        // 读取 json 配置
        StringBuilder sb = new StringBuilder();
        String temp;
        while ((temp = reader.readLine()) != null) {
          // Lines are joined without separators. This is enough for JSON, because raw line breaks
          // can only appear between tokens.
          sb.append(temp);
        }

        JSONObject obj = new JSONObject(sb.toString());
        Map<String, String> variables = new HashMap<>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          String value = obj.optString(key);
          // Empty values and the text "null" are dropped, and optString returns that text for a
          // JSON null. So {"a":"x","b":null,"c":""} keeps only a.
          if (TextUtils.isEmpty(value) || "null".equals(value)) {
            continue;
          }

          variables.put(key, value);
        }

        // 开始处理html文件
        File indexFile = new File(FileManager.getWwwDir(activity), "index.html");
        Document document = Jsoup.parse(indexFile, "UTF-8");
        Element head = document.head();
        for (Map.Entry<String, String> entry : variables.entrySet()) {
          boolean contain = false;
          String key = entry.getKey();
          String value = entry.getValue();
          Elements elements = head.select("meta");
          for (Element element : elements) {
            String name = element.attr("name");
            String content = element.attr("content");
            // A tag only counts as present when both name and content match. For a key env with
            // value prod, an existing meta with name env and content dev stays, and a second one
            // is appended.
            if (key.equals(name) && value.equals(content)) {
              contain = true;
              break;
            }
          }

          if (contain) {
            continue;
          }

          head.appendElement("meta")
              .attr("name", key)
              .attr("content", value);
        }

        // index.html is rewritten in full with the serialized document, replacing its previous
        // contents.
        output = new OutputStreamWriter(new FileOutputStream(indexFile), "UTF-8");
        writer = new BufferedWriter(output);
        writer.write(document.toString());

        // 解压完成
        cbc.success(false, 2);
      } catch (Exception e) {
        e.printStackTrace();
        cbc.error(e.getMessage());
      } finally {
        // All streams are closed here whatever the outcome, including the asset stream passed in.
        IOUtils.closeQuietly(writer);
        IOUtils.closeQuietly(output);
        IOUtils.closeQuietly(reader);
        IOUtils.closeQuietly(input);
        IOUtils.closeQuietly(is);
      }
    }
  }
}
