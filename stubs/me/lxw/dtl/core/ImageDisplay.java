/*
 * Working replacement for the image display library (me.lxw.dtl.core): shows the default image at
 * once, loads the picture from its URL on a worker thread and puts it into the view on the main
 * thread; a picture that can't be had leaves the default image in place.
 */
package me.lxw.dtl.core;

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
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDisplay {

    private static ImageDisplay instance;
    private final ExecutorService pool = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "image-display");
        t.setDaemon(true);
        return t;
    });
    /** The URL each view is waiting for, so a recycled row shows only its latest picture. */
    private final Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    public static synchronized ImageDisplay getInstance() {
        if (instance == null) {
            instance = new ImageDisplay();
        }
        return instance;
    }

    /** Nothing to set up here: pictures are fetched on demand and not kept. */
    public void init(Context context) {
    }

    public void displayImage(String url, ImageView view, int defaultImage) {
        display(url, view, defaultImage, 0);
    }

    /** As displayImage, with the picture's corners rounded by roundPx pixels. */
    public void displayImageRound(float roundPx, String url, ImageView view, int defaultImage) {
        display(url, view, defaultImage, roundPx);
    }

    private void display(final String url, final ImageView view, int defaultImage, final float roundPx) {
        if (view == null) {
            return;
        }
        view.setImageResource(defaultImage);
        pending.put(view, url);
        final Handler main = new Handler(Looper.getMainLooper());
        pool.execute(new Runnable() {
            public void run() {
                Bitmap loaded = load(url);
                final Bitmap bitmap = loaded != null && roundPx > 0 ? round(loaded, roundPx) : loaded;
                if (bitmap != null) {
                    main.post(new Runnable() {
                        public void run() {
                            if (url.equals(pending.get(view))) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        });
    }

    static Bitmap load(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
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

    private static Bitmap round(Bitmap source, float roundPx) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), roundPx, roundPx, paint);
        return out;
    }
}
