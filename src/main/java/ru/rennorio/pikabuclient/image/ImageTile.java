package ru.rennorio.pikabuclient.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bumptech.glide.g.a.c_2;
import com.bumptech.glide.g.b.g;
import com.bumptech.glide.g.b.j;
import com.bumptech.glide.g_2;

import ru.rennorio.pikabuclient.image.region.FileRegionDecoder;
import ru.rennorio.pikabuclient.image.region.StreamRegionDecoder;

/**
 * One horizontal strip of a large image. It loads its part of the source only while active.
 */
public class ImageTile {
    public interface ImageTileListener {
        void onLoaded(ImageTile tile);
    }

    public final Rect sourceRect;
    public final Rect drawRect;
    public final ImageTileListener listener;

    private final Context context;
    public final String url;

    private final Paint paint;

    private boolean active = false;

    private Bitmap bitmap = null;
    private Rect bitmapBounds = new Rect();

    private j loadRequest = null;

    /**
     * The bitmap's own size becomes the source bounds, so the whole decoded strip is scaled into
     * drawRect.
     */
    private j<Bitmap> loadCallback = new g<Bitmap>() {
        @Override
        public void a(Bitmap resource, c_2<? super Bitmap> glideAnimation) {
            bitmap = resource;
            bitmapBounds.set(0, 0, resource.getWidth(), resource.getHeight());

            if (listener != null) {
                listener.onLoaded(ImageTile.this);
            }
        }
    };

    public ImageTile(Context context, String url, Rect drawRect, Rect sourceRect, Paint paint, ImageTileListener listener) {
        this.context = context;
        this.url = url;
        this.drawRect = drawRect;
        this.sourceRect = sourceRect;
        this.paint = paint;
        this.listener = listener;
    }

    /**
     * Inactive tiles draw nothing. An active tile with no bitmap yet draws a filled rect with the
     * shared paint.
     */
    public void draw(Canvas drawCanvas) {
        if (active) {
            if (bitmap == null) {
                drawCanvas.drawRect(drawRect, paint);
            } else {
                drawCanvas.drawBitmap(bitmap, bitmapBounds, drawRect, paint);
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    public void activate() {
        active = true;
        load();
    }

    /**
     * Drops any pending request and the bitmap, so an off-screen strip keeps no image reference.
     */
    public void deactivate() {
        active = false;

        if (loadRequest != null) {
            g_2.a(loadRequest);
            loadRequest = null;
        }

        bitmap = null;
    }

    public void reload() {
        load();
    }

    private void load() {
        // пропускаем, только если битмап уже есть и запрос ещё не сброшен
        if (bitmap != null && loadRequest != null) {
            return;
        }

        try {
            // Each axis requests the smaller of the source and draw sizes. A 720x426 source strip
            // drawn at 360x213 requests 360x213.
            int width = sourceRect.width() > drawRect.width() ? drawRect.width() : sourceRect.width();
            int height = sourceRect.height() > drawRect.height() ? drawRect.height() : sourceRect.height();

            // Both decoders receive sourceRect, the strip's rows within the full source image.
            loadRequest =  g_2.b(context).a(url).h().a(width, height)
                    .a(new StreamRegionDecoder(context, sourceRect))
                    .b(new FileRegionDecoder(context, sourceRect))
                    .a(com.bumptech.glide.load.b.b_2.SOURCE).a(new com.bumptech.glide.g.f_2<String, Bitmap>() {
                        @Override
                        public boolean a(Exception e, String model, j<Bitmap> target, boolean isFirstResource) {
                            // Success and failure both clear loadRequest, so a later load() can
                            // start again.
                            loadRequest = null;
                            return false;
                        }

                        @Override
                        public boolean a(Bitmap resource, String model, j<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            loadRequest = null;
                            return false;
                        }
                    })
                    .a(loadCallback);

        } catch (Exception e) {
            // A failure while building the request is caught here, and the tile just stays without
            // a bitmap.
            f.a.a_2.a(e);
        }
    }
}
