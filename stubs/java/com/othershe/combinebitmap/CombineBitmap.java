/*
 * Stand-in for the CombineBitmap library (com.othershe.combinebitmap), which no registry serves here.
 * Written from the module's one caller (MsgGroupSettingHeaderAdapter.getGroupAvatar): a builder that
 * loads the image URLs off the UI thread, draws them in WeChat-style cells on one square bitmap and
 * hands it to the listener on the main thread.
 */
package com.othershe.combinebitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.othershe.combinebitmap.layout.WechatLayoutManager;
import com.othershe.combinebitmap.listener.OnProgressListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CombineBitmap {

    /**
     * The context is ignored in this stub, whereas the library's init hands it on to the builder
     * it returns.
     */
    public static Builder init(Context context) {
        return new Builder();
    }

    public static class Builder {
        private WechatLayoutManager layoutManager = new WechatLayoutManager();
        private int size;
        private int gap;
        private int gapColor;
        private String[] urls = new String[0];
        private OnProgressListener listener;

        public Builder setLayoutManager(WechatLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setGap(int gap) {
            this.gap = gap;
            return this;
        }

        public Builder setGapColor(int gapColor) {
            this.gapColor = gapColor;
            return this;
        }

        public Builder setUrls(String... urls) {
            this.urls = urls;
            return this;
        }

        public Builder setOnProgressListener(OnProgressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Starts the loading; onComplete follows on the main thread. */
        public void build() {
            if (listener != null) {
                listener.onStart();
            }
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap[] bitmaps = new Bitmap[urls.length];
                    for (int i = 0; i < urls.length; i++) {
                        bitmaps[i] = load(urls[i]);
                    }
                    final Bitmap result = layoutManager.combine(size, gap, gapColor, bitmaps);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onComplete(result);
                            }
                        }
                    });
                }
            }).start();
        }

        /** The image at url, or null when it can't be had. */
        private static Bitmap load(String url) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
