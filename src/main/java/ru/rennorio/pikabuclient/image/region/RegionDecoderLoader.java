package ru.rennorio.pikabuclient.image.region;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.io.IOException;

/**
 * Decodes one fixed region of the source, at a sample size chosen from the requested width.
 */
public abstract class RegionDecoderLoader<T> implements ResourceDecoder<T, Bitmap> {

    protected abstract BitmapRegionDecoder createDecoder(T source, int width, int height) throws IOException;

    private final BitmapPool bitmapPool;
    private final Rect region;

    public RegionDecoderLoader(Context context, Rect region) {
        this(Glide.get(context).getBitmapPool(), region);
    }

    public RegionDecoderLoader(BitmapPool bitmapPool, Rect region) {
        this.bitmapPool = bitmapPool;
        this.region = region;
    }

    @Override
    public Resource<Bitmap> decode(T source, int width, int height) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Power of two that keeps the result at least width wide: a 1000 px region for width 300
        // gives 3 (rounded down), then 2, so the bitmap is 500 px wide.
        final int sampleSize = (int) ((double) region.width() / width);

        options.inSampleSize = Math.max(1, Integer.highestOneBit(sampleSize));

        final BitmapRegionDecoder decoder = createDecoder(source, width, height);

        // The decoder serves this one region: it is released whether the decode succeeds or not.
        try {
            return BitmapResource.obtain(decoder.decodeRegion(region, options), bitmapPool);
        } finally {
            decoder.recycle();
        }
    }

    @Override
    public String getId() {
        // Includes the region's bounds, so each region yields a different string.
        return getClass().getName() + region;
    }
}
