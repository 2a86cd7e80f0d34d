/*
 * Downloads a URL into a file under a given directory and reports progress, success or failure to
 * an OnDownloadListener. The caller takes the shared instance from get(). download() first makes
 * one blocking request with a separate client and closes its response, then queues the real
 * request on the shared client. The queued callback creates the directory if needed, streams the
 * body to the file in 2 KB chunks and reports percentages when the length is known.
 */
package com.elbefen.imstarrtc.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * @param url             下载连接
     * @param destFileDir     下载的文件储存目录
     * @param destFileName    下载文件名称
     * @param listener 下载监听
     */
    public void download(final String url, final String destFileDir, final String destFileName, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient();
        try {
            // An IOException from this blocking call is only printed, and the queued download
            // below still runs.
            client.newCall(request).execute().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 下载失败
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                File file = new File(destFileDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File f = new File(file, destFileName);
                try {
                    is = response.body().byteStream();
                    // An error status such as 404 is a failed download, so its page is not saved as the file.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(f);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percentage of bytes written so far, truncated: 1024 of 4096 bytes gives
                        // 25, and the last chunk gives 100.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中 (a length of -1, unknown, gives no progress)
                        if (total > 0) {
                            listener.onDownloading(progress);
                        }
                    }
                    // Success is reported after the flush but before the streams are closed in
                    // finally.
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess(f);
                } catch (Exception e) {
                    // Catches the HTTP status exception and read or write errors alike; bytes
                    // written before a mid-stream failure stay in the file.
                    listener.onDownloadFailed(e);
                } finally {
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }
    /**
     * Its methods are called on OkHttp's callback thread, not on the thread that called
     * download().
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);

        /**
         * @param progress
         * 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(Exception e);
    }
}
