package com.elbefen.imstarrtc.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class AppHelperBase {

    public interface ThreadInterface {
        /** Runs on a new thread; its result is handed to setData. */
        String getData();

        /** Runs on the main thread. */
        void setData(String v);
    }

    /**
     * Runs getData() on a new thread and then setData(result) on the main thread.
     */
    public static void ThreadMethod(Context context, final ThreadInterface threadInterface) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = threadInterface.getData();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        threadInterface.setData(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Shows a short toast, on the main thread.
     */
    public static void showToast(final Context context, final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private static Dialog loadingDialog;

    /**
     * Shows a modal spinner with the text; closeLoadingDialog removes it. One at a time.
     */
    public static void showLoadingDialog(Context context, String text) {
        closeLoadingDialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setPadding(padding, 0, 0, 0);
        textView.setText(text);
        layout.addView(textView);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        loadingDialog = dialog;
    }

    public static void closeLoadingDialog(Context context) {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * Shows the drawable with rounded corners of the given radius (pixels of the image).
     */
    public static void setRadiusImageByDrawable(Context context, ImageView imageView, int resId, int radius) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap rounded = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        imageView.setImageBitmap(rounded);
    }

    /**
     * The thumbnail address of an image: the suffix goes before the extension,
     * e.g. ("_m", "http://h/a.jpg") gives "http://h/a_m.jpg".
     */
    public static String imgToThumbnail(String suffix, String url) {
        int dot = url.lastIndexOf('.');
        if (dot <= url.lastIndexOf('/')) {
            return url + suffix;
        }
        return url.substring(0, dot) + suffix + url.substring(dot);
    }

    public static String getTodayDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * A string of len letters and digits drawn from a Random with the given seed.
     */
    public static String getRandomString(int len, long seed) {
        Random random = new Random(seed);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            builder.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }
}
