package com.syvivel.common.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * 文字转图片
 */
public class Text2BitmapUtils {

    /**
     * Renders text wrapped at maxWidth px. fontSize is the text size and lineHeight the least line
     * height, both in sp. The bitmap is as wide as the longest line and filled with bgColor.
     */
    public static Bitmap getBitmap(String text, int maxWidth, int fontSize, int lineHeight, int textColor, int bgColor) {
        if (StrUtils.isEmpty(text) || maxWidth <= 0) {
            return null;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(sp2px(fontSize));
        // Adds only the amount by which lineHeight exceeds the font's own spacing. Font spacing 40
        // px with lineHeight 56 px adds 16 px per line; a smaller lineHeight adds nothing.
        float extra = Math.max(0, sp2px(lineHeight) - paint.getFontSpacing());
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, maxWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(extra, 1f)
                .build();
        // Starts at 1 so text of blank lines gives a 1 px wide bitmap; createBitmap rejects a
        // width of 0.
        float width = 1;
        for (int i = 0; i < layout.getLineCount(); i++) {
            width = Math.max(width, layout.getLineWidth(i));
        }
        // ceil keeps the last partial pixel of the widest line.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width), Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is drawn first, then the layout on top of it from the top-left corner.
        canvas.drawColor(bgColor);
        layout.draw(canvas);
        return bitmap;
    }

    private static float sp2px(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }
}
