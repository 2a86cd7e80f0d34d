/*
 * Stand-in for the CombineBitmap library's progress listener (com.othershe.combinebitmap.listener),
 * written from the module's caller: onStart when the build begins, onComplete with the drawn bitmap.
 */
package com.othershe.combinebitmap.listener;

import android.graphics.Bitmap;

public interface OnProgressListener {
    void onStart();

    void onComplete(Bitmap bitmap);
}
