/*
 * Stand-in for the CombineBitmap library's WeChat layout (com.othershe.combinebitmap.layout), written
 * from the module's caller: 1 to 9 square cells, up to 3 a row, the short row on top, the whole block
 * centred on a size x size bitmap filled with the gap colour.
 */
package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class WechatLayoutManager {

    /** Draws up to 9 bitmaps (a null one leaves its cell blank) on a new size x size bitmap. */
    public Bitmap combine(int size, int gap, int gapColor, Bitmap[] bitmaps) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(gapColor);
        int count = Math.min(bitmaps.length, 9);
        if (count == 0) {
            return result;
        }
        int columns = count == 1 ? 1 : (count <= 4 ? 2 : 3);
        int rows = (count + columns - 1) / columns;
        float cell = (size - gap * (columns + 1)) / (float) columns;
        float top = (size - (rows * cell + (rows - 1) * gap)) / 2f;
        int firstRow = count - (rows - 1) * columns;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int index = 0;
        for (int row = 0; row < rows; row++) {
            int inRow = row == 0 ? firstRow : columns;
            float left = (size - (inRow * cell + (inRow - 1) * gap)) / 2f;
            float y = top + row * (cell + gap);
            for (int col = 0; col < inRow; col++, index++) {
                if (bitmaps[index] != null) {
                    float x = left + col * (cell + gap);
                    canvas.drawBitmap(bitmaps[index], null, new RectF(x, y, x + cell, y + cell), paint);
                }
            }
        }
        return result;
    }
}
