/*
 * Draws one rectangular region of a remote image onto a canvas and loads that region lazily
 * through Glide. A tile stays inactive until activate(), which starts a load. While active, draw()
 * paints drawRect with the shared paint until the bitmap arrives, then draws the bitmap.
 * deactivate() cancels any pending request and drops the bitmap, so a later activate or reload
 * starts over. The request listener clears loadRequest when a load ends, and loadCallback stores
 * the result and notifies the listener.
 */
package ru.rennorio.pikabuclient.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import ru.rennorio.pikabuclient.image.region.FileRegionDecoder;
import ru.rennorio.pikabuclient.image.region.StreamRegionDecoder;

public class ImageTile {
    public interface ImageTileListener {
        void onLoaded(ImageTile tile);
    }

    /**
     * The region of the source image, in source pixels, that is passed to both region decoders.
     */
    public final Rect sourceRect;
    /**
     * The area the tile covers on the canvas; it also caps the requested decode size.
     */
    public final Rect drawRect;
    public final ImageTileListener listener;

    private final Context context;
    public final String url;

    private final Paint paint;

    /**
     * Gates drawing: inactive tiles paint nothing, not even the placeholder.
     */
    private boolean active = false;

    private Bitmap bitmap = null;
    private Rect bitmapBounds = new Rect();

    /**
     * Non-null while a Glide request is in flight, so load() does not start a second one.
     */
    private Target loadRequest = null;

    /**
     * Records the full bitmap bounds so draw() scales the whole decoded bitmap into drawRect, then
     * tells the listener that the tile has changed.
     */
    private Target<Bitmap> loadCallback = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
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
     * An active tile with no bitmap yet fills drawRect with paint as a placeholder.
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

    /**
     * Starts a load unless a bitmap is already held or a request is pending.
     */
    public void activate() {
        active = true;
        load();
    }

    /**
     * Glide.clear cancels the request. Dropping the bitmap makes the next activation load it
     * again.
     */
    public void deactivate() {
        active = false;

        if (loadRequest != null) {
            Glide.clear(loadRequest);
            loadRequest = null;
        }

        bitmap = null;
    }

    /**
     * Behaves like load(), so repeated calls cost nothing while a bitmap is held or a request is
     * pending; it does not check active.
     */
    public void reload() {
        load();
    }

    private void load() {
        // пропускаем, если битмап уже есть или запрос ещё идёт
        if (bitmap != null || loadRequest != null) {
            return;
        }

        try {
            // Each dimension of the decode size is the smaller of the source and draw sizes. For
            // example, a 1080x900 source region drawn into 540x450 requests override(540, 450), so
            // no tile is requested larger than its source region.
            int width = sourceRect.width() > drawRect.width() ? drawRect.width() : sourceRect.width();
            int height = sourceRect.height() > drawRect.height() ? drawRect.height() : sourceRect.height();

            // With SOURCE caching the downloaded original is kept on disk. cacheDecoder cuts
            // sourceRect out of the cached file, and decoder cuts it out of the stream.
            loadRequest =  Glide.with(context).load(url).asBitmap().override(width, height)
                    .decoder(new StreamRegionDecoder(context, sourceRect))
                    .cacheDecoder(new FileRegionDecoder(context, sourceRect))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            // Clearing the field after a failure lets a later reload() retry.
                            loadRequest = null;
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide still deliver the bitmap to loadCallback.
                            loadRequest = null;
                            return false;
                        }
                    })
                    .into(loadCallback);

        } catch (Exception e) {
            // A failure while building the request is only logged. loadRequest was null before the
            // call and stays null, so a later call can try again.
            timber.log.Timber.e(e);
        }
    }
}
