/*
 * Downloads a file by URL into a local cache named after the URL's MD5 and opens it: PDFs go to
 * this activity's swipeable viewer, and other types go through an intent from IntentDispose. The
 * static openWebFile reuses a cached copy when it can open it. Otherwise it shows a progress
 * dialog, downloads on a background thread and posts progress and results back to the UI thread.
 * Cancelling through the dialog marks the shared FileLoader stopped, and the result callbacks
 * check that flag before acting. The activity itself reads the file path and title from its extras
 * and renders the file from the first page.
 */
package com.elbefen.imstarrtc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.helper.BaseDialog;
import com.elbefen.imstarrtc.helper.BaseDialogListener;
import com.elbefen.imstarrtc.helper.DataDispose;
import com.elbefen.imstarrtc.helper.FileLoader;
import com.elbefen.imstarrtc.helper.IntentDispose;
import com.elbefen.imstarrtc.helper.SystemBarTintManager;
import com.elbefen.imstarrtc.utils.DownloadUtil;

import java.io.File;

/**
 * 展示PDF拖动
 */
public class Activity_ViewPDF extends Activity {
    PDFView pdfView;
    /**
     * Path of the local PDF, supplied as the "resultpath" extra, as openWebFile does.
     */
    String resultpath = "";
    /**
     * Default title, replaced in onCreate by the "title" extra.
     */
    String title = "规章制度";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Input mode and alpha are set before super.onCreate; an alpha of 0.95 leaves the window
        // slightly see-through.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//隐藏软键盘
        WindowManager.LayoutParams window_params = getWindow().getAttributes();
        window_params.alpha = 0.95f;//透明
        getWindow().setAttributes(window_params);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdf);
        SystemBarTintManager.setSystemTitleColor(Activity_ViewPDF.this, Color.parseColor("#ccffffff"), true);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        // getExtras() must not be null, so callers have to pass a bundle; path and title both come
        // from it.
        resultpath = getIntent().getExtras().getString("resultpath");
        title = getIntent().getExtras().getString("title");
        findViewById(R.id.title_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_text)).setText(title);
        // The right-hand title button is hidden on this screen.
        findViewById(R.id.complete_container_btn).setVisibility(View.GONE);

        FromFile(new File(resultpath));
    }

    /**
     * Renders from the first page with swiping between pages enabled.
     */
    private void FromFile(File file) {
        pdfView.fromFile(file)
                .defaultPage(0)
                .enableSwipe(true)
                .load();
    }

    /**
     * 打开文件
     *
     * @param context  上下文
     * @param fileurl  文件路径
     * @param filename 文件名称
     */
    public static void openWebFile(final Activity context, final String fileurl, final String filename) {
        String filename_suffix = "";//文件后缀
        try {
            // The suffix keeps its dot, so "report.pdf" gives ".pdf". With no dot, lastIndexOf is
            // -1 and substring throws, as does a null name; the catch then leaves the suffix
            // empty.
            filename_suffix = filename.substring(filename.lastIndexOf("."));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //判断是否存在数据卡
        String path = "";
        // If this lookup throws, path stays empty and files land under "/files".
        try {
            // Files go under external storage when it is mounted, else under the app's files
            // directory, both inside "/Elbefen".
            path = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED) ?
                    Environment.getExternalStorageDirectory().getPath() + "/Elbefen" :
                    context.getFilesDir().getPath() + "/Elbefen";
        } catch (Exception e) {
        }
        Log.e("tag", "openFile fileurl=" + fileurl + " filename=" + filename);
        final String savePathFile = path + "/files";
        final String tempPath = path + "/files/" + System.currentTimeMillis();//临时储存文件
        // The cache name is the URL's MD5 plus the suffix, so the same URL maps to the same file
        // and a later call can skip the download.
        final String resultpath = path + "/files/" + DataDispose.getStringMD5(fileurl) + filename_suffix;
        final File resultFile = new File(resultpath);
        if (resultFile.exists()) {
            // The suffix of the cached path decides whether the file opens in this viewer.
            if (resultpath.endsWith(".pdf")) {
                Bundle bundle = new Bundle();
                bundle.putString("resultpath", resultpath);
                bundle.putString("title", filename);
                IntentDispose.startActivity(context, Activity_ViewPDF.class, bundle);
                return;
            }
            // Other types open through IntentDispose.getFileIntent when it returns an intent.
            Intent intent = IntentDispose.getFileIntent(resultpath);
            if (intent != null) {
                context.startActivity(intent);
                return;
            }
            //无法打开时重新下载
        }
        // The loader serves as a shared cancel flag: the dialog's button stops it, and the result
        // callbacks return early once it is stopped.
        final FileLoader loader = new FileLoader();
        final BaseDialog dialog = new BaseDialog(context, "progressbar", 100, new BaseDialogListener() {
            @Override
            public void OnClick(Dialog dialog, View view, String content) {
                dialog.dismiss();
                loader.stopLoad();
            }
        });
        // Not cancelable, so the dialog's own button is the only way to close it and set the stop
        // flag.
        dialog.setCancelable(false);
        dialog.setButtonText("", "取消");
        dialog.setContentText(filename);
        dialog.setTitleText("正在下载");
        dialog.show();
        final String finalFilename_suffix = filename_suffix;
        // The download runs off the UI thread; each listener callback wraps its work in
        // runOnUiThread because it touches the dialog, shows toasts or starts activities.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file is saved in the cache directory under the same MD5-plus-suffix name
                // that resultpath uses.
                DownloadUtil.get().download(fileurl, savePathFile, DataDispose.getStringMD5(fileurl) + finalFilename_suffix, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(final File file) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loader.isStopped()) return;//已取消
                                dialog.dismiss();
                                // The file opens only when it exists and renameTo onto resultFile
                                // returns true; otherwise the dialog just closes and nothing is
                                // shown.
                                if (file.exists() && file.renameTo(resultFile)) {
                                    if (resultpath.endsWith(".pdf")) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("resultpath", resultpath);
                                        bundle.putString("title", filename);
                                        IntentDispose.startActivity(context, Activity_ViewPDF.class, bundle);
                                    } else {
                                        Intent intent = IntentDispose.getFileIntent(resultpath);
                                        if (intent != null) {
                                            context.startActivity(intent);
                                        }
                                    }
                                }
                            }
                        });

                    }

                    @Override
                    public void onDownloading(final int progress) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Progress values go to the dialog unchanged.
                                dialog.setProgressValue(progress);
                            }
                        });
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failure after cancelling stays silent; otherwise the dialog
                                // closes and a toast reports the failure.
                                if (loader.isStopped()) return;//已取消
                                dialog.dismiss();
                                Toast.makeText(context, "文件下载失败,请重试!", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });
            }
        }).start();

    }


}
