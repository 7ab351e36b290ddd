/*
 * Displays very large images in an ImageView by drawing only the tiles visible under the view's
 * image matrix, at a detail level that matches the current zoom. load() runs TileLoadTask, which
 * opens a BitmapRegionDecoder, decodes a screen-sized preview of the whole image, builds the
 * drawable, installs it on the view and reports through LoadCallback. Each draw() takes visible
 * tiles from a shared LRU cache and queues missing ones for a background TileThread, painting the
 * matching part of the preview meanwhile. The thread decodes queued tiles and posts them to the
 * main thread, which puts them in the cache. The cache and bitmap pool are static, and access to
 * the cache is guarded by a static lock.
 */
package ru.rennorio.pikabuclient.image.tiling;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import ru.rennorio.pikabuclient.PikabuGlideModule;

public class TileDrawable extends Drawable {

    /**
     * RGB_565 uses 2 bytes per pixel and has no alpha channel, half the memory of ARGB_8888.
     */
    private static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.RGB_565;
    private static final int TILE_SIZE_FOR_320DPI = 256;
    private static final int TILE_SIZE_FOR_160DPI = 128;

    /**
     * Ids start at 1. Each drawable's id is part of its tiles' cache keys, so tiles of different
     * images in the shared static cache do not collide.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);
    /**
     * Guards every memoryCache get and put, both on the main thread in draw() and deliverTile, and
     * on TileThread.
     */
    private static final Object lock = new Object();

    /**
     * Reassigned by every constructor, so all instances use the references set by the most
     * recently created drawable.
     */
    private static LruResourceCache memoryCache;
    private static BitmapPool bitmapPool;

    private final TileThread loaderThread;
    private final WeakReference<ImageView> viewRef;
    /**
     * Shared with loaderThread; decodeRegion on the thread and the size reads in the constructor
     * synchronize on this object.
     */
    private final BitmapRegionDecoder regionDecoder;
    /**
     * Filled by draw() on the main thread and drained by TileThread with take(). It is cleared
     * when the image matrix changes, so requests made for an earlier view position are dropped.
     */
    private final BlockingQueue<TileKey> pendingTiles = new LinkedBlockingQueue<>();

    private final int tileSize;
    private final int imageWidth;
    private final int imageHeight;
    private final int instanceId;

    private final Bitmap previewBitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Scratch buffers reused on every draw() call instead of being allocated per frame.
     */
    private final float[] imageValues = new float[9];
    private final Rect tileRect = new Rect();
    private final Rect visibleRect = new Rect();
    private final Rect sourceRect = new Rect();

    private Matrix imageMatrix;
    /**
     * Matrix values from the previous draw, compared with the current ones to detect panning or
     * zooming.
     */
    private float[] lastImageValues = new float[9];

    public interface LoadCallback {
        void onLoadStarted();
        void onLoadFailed(Exception e);
        void onLoadFinished();
    }

    /**
     * Loops until the drawable has been collected or cancel() interrupts it. A thread blocked in
     * take() only rechecks the weak reference after being woken, which cancel() does by
     * interrupting.
     */
    private static final class TileThread extends Thread {

        private final BlockingQueue<TileKey> pendingQueue;
        private final BitmapRegionDecoder decoder;
        private final WeakReference<TileDrawable> drawableRef;
        private Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Set before interrupt(), so the InterruptedException handler can tell cancellation apart
         * from other interrupts, which are ignored.
         */
        private boolean cancelled;

        private TileThread(TileDrawable drawable, BitmapRegionDecoder decoder, BlockingQueue<TileKey> pendingQueue) {
            this.drawableRef = new WeakReference<>(drawable);
            this.decoder = decoder;
            this.pendingQueue = pendingQueue;
        }

        @Override
        public void run() {
            while (drawableRef.get() != null) {
                TileKey key;
                try {
                    key = pendingQueue.take();
                } catch (InterruptedException e) {
                    if (cancelled) {
                        return;
                    } else {
                        continue;
                    }
                }

                // A key can be queued again after it was taken but before its bitmap reaches the
                // cache, because the put is posted to the main thread. Tiles already cached are
                // therefore skipped.
                synchronized (lock) {
                    Resource res = memoryCache.get(key.getKey());
                    if (res != null && res.get() != null) {
                        continue;
                    }
                }

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = DEFAULT_CONFIG;
                // key.sampleSize is an exponent: level 2 gives inSampleSize 4, so a 1024-px tile
                // area decodes to a 256-px bitmap.
                options.inSampleSize = 1 << key.sampleSize;

                Bitmap tile = null;
                synchronized (decoder) {
                    try {
                        // If decoding runs out of memory, tile stays null and nothing is
                        // delivered. draw() finds the tile still missing and queues it again on a
                        // later frame.
                        tile = decoder.decodeRegion(key.tileRect, options);
                    } catch (OutOfMemoryError e) {
                        // Ignored; the tile is simply not delivered
                    }
                }

                if (tile != null) {
                    deliverTile(tile, key.getKey());
                }
            }
        }

        private void deliverTile(final Bitmap tile, final Key key) {
            // The cache is written on the main looper. The new tile appears on a later frame,
            // because draw() keeps invalidating itself while any visible tile is missing.
            handler.post(() -> {
                synchronized (lock) {
                    memoryCache.put(key, new BitmapResource(tile, bitmapPool));
                }
            });
        }

        /** Cancels the tile thread */
        public void cancel() {
            cancelled = true;
            interrupt();
        }
    }

    /**
     * Equality and hashing delegate to a RectCacheKey built from instance id, column, row and
     * sample level; tileRect is not part of equality. pendingTiles.contains therefore finds
     * duplicates by grid position and level.
     */
    private static final class TileKey {
        private final Rect tileRect;
        private final int instanceId;
        private final int column;
        private final int row;
        private final int sampleSize;
        private final RectCacheKey key;

        private TileKey(int instanceId, Rect tileRect, int column, int row, int sampleSize) {
            this.instanceId = instanceId;
            // Copied because draw() reuses a single Rect for every tile it visits.
            this.tileRect = new Rect();
            this.tileRect.set(tileRect);
            this.column = column;
            this.row = row;
            this.sampleSize = sampleSize;

            key = new RectCacheKey(this.instanceId, this.column, this.row, this.sampleSize);
        }

        public RectCacheKey getKey() {
            return key;
        }

        @Override
        public int hashCode() {
            return getKey().hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TileKey)) return false;
            return getKey().equals(((TileKey) o).getKey());
        }
    }

    public static void load(ImageView view, String source, Drawable placeholder, TileDrawable.LoadCallback callback) {
        // The task's constructor calls onLoadStarted and sets the placeholder synchronously,
        // before any background work starts.
        new TileLoadTask(view, placeholder, callback).execute(source);
    }

    /**
     * doInBackground returns either a TileDrawable or the Throwable that stopped it, and
     * onPostExecute turns that into a callback.
     */
    private static final class TileLoadTask extends AsyncTask<Object, Void, Object> {

        private final ImageView imageView;
        private final Context context;
        private final LoadCallback callback;

        private TileLoadTask(ImageView view, Drawable placeholder, LoadCallback callback) {
            this.imageView = view;
            this.context = view.getContext();
            this.callback = callback;

            if (callback != null) {
                callback.onLoadStarted();
            }

            if (placeholder != null) {
                imageView.setImageDrawable(placeholder);
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            BitmapRegionDecoder decoder = null;
            try {
                // Any source that is neither a String nor a FileDescriptor is cast to InputStream;
                // a wrong type throws ClassCastException, which is caught and returned below.
                if (params[0] instanceof String) {
                    decoder = BitmapRegionDecoder.newInstance((String) params[0], false);
                } else if (params[0] instanceof FileDescriptor){
                    decoder = BitmapRegionDecoder.newInstance((FileDescriptor) params[0], false);
                } else {
                    decoder = BitmapRegionDecoder.newInstance((InputStream) params[0], false);
                }

                // A null decoder is turned into an Exception so it reaches onLoadFailed the same
                // way as other errors.
                if (decoder == null) {
                    throw new Exception("Can`t decode image");
                }
            } catch (Exception e) {
                return e;
            }

            // Decode a screen-sized preview of the whole image
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            // Fit-inside scale for the screen. For example, a 4320×3000 image on a 1080×1920
            // screen gives min(0.25, 0.64) = 0.25.
            float scaleFactor = Math.min((float)metrics.widthPixels / decoder.getWidth(),
                    (float)metrics.heightPixels / decoder.getHeight());

            // The argument simplifies to 1 / scaleFactor. For 0.25 this is ceilLog2(4) = 2, so
            // inSampleSize is 1 << 1 = 2: the image decodes at 2160×1500 and is then scaled to
            // 1080×750. An image smaller than the screen gives level 1, so inSampleSize is 1 and
            // the preview is scaled up.
            int sampleSize = MathUtils.ceilLog2((decoder.getWidth() / (scaleFactor * decoder.getWidth())));
            sampleSize = Math.max(1, sampleSize);
            Rect r = new Rect(0, 0, decoder.getWidth(), decoder.getHeight());

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = DEFAULT_CONFIG;
            options.inSampleSize = 1 << (sampleSize - 1);

            Bitmap bitmap;
            try {
                Bitmap screenNail = decoder.decodeRegion(r, options);
                bitmap = Bitmap.createScaledBitmap(screenNail, Math.round(decoder.getWidth() * scaleFactor), Math.round(decoder.getHeight() * scaleFactor), true);

                // createScaledBitmap can return its input when the size already matches, so the
                // source is recycled only when a new bitmap was made.
                if (!screenNail.equals(bitmap)) {
                    screenNail.recycle();
                }
            } catch (NullPointerException e) {
                timber.log.Timber.e(e, "Screen nail decoding error. Url: %s", params[0].toString());
                options.inSampleSize = options.inSampleSize << 1;
                bitmap = decoder.decodeRegion(r, options);
            } catch (OutOfMemoryError e) {
                try {
                    options.inSampleSize = options.inSampleSize << 1;
                    bitmap = decoder.decodeRegion(r, options);
                } catch (OutOfMemoryError e2) {
                    return e2;
                }
            }

            try {
                // The constructor also starts the tile thread; any exception it throws is returned
                // as the result.
                return new TileDrawable(imageView, decoder, bitmap);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof TileDrawable) {
                imageView.setImageDrawable((TileDrawable) result);
                if (callback != null) {
                    callback.onLoadFinished();
                }
            } else if (result instanceof Exception && callback != null) {
                callback.onLoadFailed((Exception) result);
            } else if (callback != null) {
                callback.onLoadFailed(new Exception("Did not receive an exception or TileBitmapDrawable from doInBackground"));
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void fillScreenMetrics(Context context, DisplayMetrics metrics) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // getRealMetrics is only available with API level 17+, read the raw size via reflection
                try {
                    metrics.widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                    metrics.heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads the image size, refreshes the static pool and cache references, and starts the tile
     * thread last, after every field it reads is set. The thread holds only a weak reference to
     * the drawable.
     */
    private TileDrawable(ImageView view, BitmapRegionDecoder decoder, Bitmap previewBitmap) {
        viewRef = new WeakReference<>(view);
        instanceId = idCounter.getAndIncrement();

        synchronized (decoder) {
            regionDecoder = decoder;
            imageWidth = regionDecoder.getWidth();
            imageHeight = regionDecoder.getHeight();
        }

        bitmapPool = Glide.get(view.getContext()).getBitmapPool();
        memoryCache = PikabuGlideModule.getMemoryCache();

        DisplayMetrics metrics = new DisplayMetrics();
        fillScreenMetrics(view.getContext(), metrics);

        // DENSITY_HIGH is 240 dpi: a 320-dpi screen gets 256-px tiles and a 160-dpi screen gets
        // 128-px tiles.
        tileSize = metrics.densityDpi >= DisplayMetrics.DENSITY_HIGH ? TILE_SIZE_FOR_320DPI : TILE_SIZE_FOR_160DPI;
        this.previewBitmap = previewBitmap;

        // Stopped through cancel() when the drawable is finalized.
        loaderThread = new TileThread(this, regionDecoder, pendingTiles);
        loaderThread.start();
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setAlpha(int alpha) {
        if (alpha != paint.getAlpha()) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public int getOpacity() {
        // A missing preview is reported as translucent, as are a preview with alpha and reduced
        // paint alpha.
        if (previewBitmap == null || previewBitmap.hasAlpha() || paint.getAlpha() < 255) {
            return PixelFormat.TRANSLUCENT;
        } else {
            return PixelFormat.OPAQUE;
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the full image size, so the view's image matrix and the tile
        // rectangles in draw() both work in full-resolution image pixels.
        return imageWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return imageHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        ImageView view = viewRef.get();
        // Once the view has been collected, nothing is drawn.
        if (view == null) {
            return;
        }

        final int dstWidth = view.getWidth();
        final int dstHeight = view.getHeight();
        imageMatrix = view.getImageMatrix();
        imageMatrix.getValues(imageValues);
        final float xOffset = imageValues[Matrix.MTRANS_X];
        final float yOffset = imageValues[Matrix.MTRANS_Y];
        // Only the horizontal scale is read; it is used for both axes.
        final float scale = imageValues[Matrix.MSCALE_X];

        if (xOffset != lastImageValues[Matrix.MTRANS_X] ||
                yOffset != lastImageValues[Matrix.MTRANS_Y] ||
                scale != lastImageValues[Matrix.MSCALE_X]) {
            // Tiles that are still visible are queued again further down in this same pass.
            pendingTiles.clear();
        }

        // Copied because imageValues is overwritten on the next draw.
        lastImageValues = Arrays.copyOf(imageValues, imageValues.length);

        final float dxScale = dstWidth / (float) imageWidth;
        final float dyScale = dstHeight / (float) imageHeight;
        final float imageBoundedScale = Math.min(dxScale, dyScale);
        // The argument simplifies to 1 / imageBoundedScale. For example, a 4000×3000 image in a
        // 1000×1000 view fits at min(0.25, 0.333) = 0.25, so maxSampleSize is ceilLog2(4) = 2.
        final int maxSampleSize = Math.max(1, MathUtils.ceilLog2((imageWidth / (imageBoundedScale * imageWidth))));

        // For example, scale 0.3 gives floorLog2(3.33) = 1, so tiles decode at half resolution.
        // Scale 2 gives floorLog2(0.5) = -1, which is clamped to 0, or full resolution. The upper
        // limit maxSampleSize - 1 keeps the coarsest level one step finer than the fit-to-view
        // level.
        final int sampleSize = MathUtils.clamp(MathUtils.floorLog2(1f / scale),
                0, maxSampleSize - 1);
        // For example, a 256-px tile at level 1 covers 512 image pixels and is decoded to a 256-px
        // bitmap.
        final int scaledTileSize = tileSize * (1 << sampleSize);
        // For example, 4000 / 512 = 7.8 gives 8 columns; the last column's right edge is cut to
        // imageWidth below.
        final int numTilesX = (int) Math.ceil((float) imageWidth / scaledTileSize);
        final int numTilesY = (int) Math.ceil((float) imageHeight / scaledTileSize);

        // visibleLeft and Top (and Right and Bottom) represent the region of the image
        // that is currently visible, given the current xOffset, yOffset, and scale
        final int visibleLeft = Math.max(0, (int) (-xOffset / scale));
        final int visibleTop = Math.max(0, (int) (-yOffset / scale));
        // For example, xOffset -500, scale 0.5 and a 1000-px view give a visible range of 1000 to
        // (500 + 1000) / 0.5 = 3000 image pixels.
        final int visibleRight = Math.min(imageWidth, Math.round((-xOffset + dstWidth) / scale));
        final int visibleBottom = Math.min(imageHeight, Math.round((-yOffset + dstHeight) / scale));

        visibleRect.set(visibleLeft, visibleTop, visibleRight, visibleBottom);

        boolean missingAnyTiles = false;
        for (int x = 0; x < numTilesX; x++) {
            for (int y = 0; y < numTilesY; y++) {
                final int left = x * scaledTileSize;
                final int top = y * scaledTileSize;
                final int right = ((x + 1) * scaledTileSize) <= imageWidth ?
                        ((x + 1) * scaledTileSize) : imageWidth;
                final int bottom = ((y + 1) * scaledTileSize) <= imageHeight ?
                        ((y + 1) * scaledTileSize) : imageHeight;
                tileRect.set(left, top, right, bottom);

                // Off-screen tiles are neither drawn nor queued.
                if (!Rect.intersects(visibleRect, tileRect)) {
                    continue;
                }

                final TileKey tileKey = new TileKey(instanceId, tileRect, x, y, sampleSize);

                Bitmap bitmap = null;
                synchronized (lock) {
                    Resource res = memoryCache.get(tileKey.getKey());

                    if (res != null) {
                        bitmap = (Bitmap) res.get();
                    }
                }

                if (bitmap != null) {
                    // The destination is in full-image pixels, so a tile decoded at reduced size
                    // is stretched to cover its area.
                    canvas.drawBitmap(bitmap, null, tileRect, paint);
                } else {
                    // Checking and adding together keeps a key that is already waiting from being
                    // queued twice.
                    synchronized (pendingTiles) {
                        if (!pendingTiles.contains(tileKey)) {
                            pendingTiles.add(tileKey);
                        }
                    }

                    // Tile not loaded, draw the region from the preview image instead
                    if (previewBitmap != null) {
                        // Maps the tile's bounds into the preview proportionally. For example,
                        // with a 1080-px preview of a 4320-px image, tile left 512 becomes 128.
                        final int l = Math.round(((float) previewBitmap.getWidth() * left) / imageWidth);
                        final int t = Math.round(((float) previewBitmap.getHeight() * top) / imageHeight);
                        final int r = Math.round(((float) previewBitmap.getWidth() * right) / imageWidth);
                        final int b = Math.round(((float) previewBitmap.getHeight() * bottom) / imageHeight);
                        sourceRect.set(l, t, r, b);
                        canvas.drawBitmap(previewBitmap, sourceRect, tileRect, paint);
                    }

                    missingAnyTiles = true;
                }
            }
        }

        if (missingAnyTiles) {
            // Redraws until every visible tile is cached, which is also how tiles delivered later
            // get painted.
            invalidateSelf();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        loaderThread.cancel();
    }
}
