package com.alnora.hnhs.happytour.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.alnora.hnhs.MyApp;

import java.io.FileOutputStream;

/** Bitmap helpers of the map markers. */
public class ImageUtil {

    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /** A new bitmap: the largest centred circle of the source, transparent outside. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(out);
        canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
        return out;
    }

    /** The asset image (e.g. "img/scene"), or null when it is missing. */
    public static Bitmap getImageForAssets(String path) {
        return MyApp.getAssetImage(path);
    }

    /** Scene marker: the frame with the round thumbnail at its top centre and the spot count (when above 0). */
    public static void createModeImage(Bitmap frame, Bitmap round, String savePath, int spotNum) {
        Bitmap out = drawMarker(frame, round);
        if (spotNum > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(frame.getWidth() / 6f);
            paint.setTextAlign(Paint.Align.CENTER);
            new Canvas(out).drawText(String.valueOf(spotNum), frame.getWidth() / 2f, frame.getHeight() - paint.getTextSize() / 2, paint);
        }
        save(out, savePath);
    }

    /** Good-spot marker: the frame with the round thumbnail at its top centre. */
    public static void createGoodSpotImage(Bitmap frame, Bitmap round, String savePath) {
        save(drawMarker(frame, round), savePath);
    }

    private static Bitmap drawMarker(Bitmap frame, Bitmap round) {
        Bitmap out = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(frame, 0, 0, null);
        float margin = (frame.getWidth() - round.getWidth()) / 2f;
        canvas.drawBitmap(round, margin, margin, null);
        return out;
    }

    private static void save(Bitmap bitmap, String path) {
        try {
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        bitmap.recycle();
    }
}
