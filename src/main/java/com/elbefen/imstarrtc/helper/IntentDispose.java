/*
 * Static helpers for starting screens, building an intent that opens a file in whichever app
 * handles its MIME type, and sending broadcasts limited to this package. getFileIntent returns
 * null when no type can be worked out from the file name's extension, so callers must check before
 * starting it.
 */
package com.elbefen.imstarrtc.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 页面跳转、按文件类型打开文件、应用内广播。
 */
public class IntentDispose {

    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        // A null bundle starts the screen with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    /**
     * 按扩展名的 MIME 类型生成查看文件的 Intent；扩展名没有对应类型时返回 null。
     */
    public static Intent getFileIntent(String path) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // No dot means no extension, e.g. "README" returns null; for "a.tar.gz" only "gz" is
        // looked up.
        if (dot < 0) {
            return null;
        }
        String type = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        if (type == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type);
        return intent;
    }

    /** 只发给本应用的广播 */
    public static void sendBroadcast(Context context, String action) {
        sendBroadcast(context, action, null);
    }

    public static void sendBroadcast(Context context, String action, Bundle bundle) {
        Intent intent = new Intent(action);
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.sendBroadcast(intent);
    }
}
