/*
 * Opens a BitmapRegionDecoder over a Glide ImageVideoWrapper so that RegionDecoderLoader can
 * decode one fixed region of it. The wrapper's InputStream is tried first, and its
 * ParcelFileDescriptor is the fallback. Sample size, decoding and recycling happen in the base
 * class; width and height are passed through but not used.
 */
package ru.rennorio.pikabuclient.image.region;

import android.content.Context;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import com.bumptech.glide.load.model.ImageVideoWrapper;

import java.io.IOException;

public class StreamRegionDecoder extends RegionDecoderLoader<ImageVideoWrapper> {

    public StreamRegionDecoder(Context context, Rect region) {
        super(context, region);
    }

    @Override
    protected BitmapRegionDecoder createDecoder(ImageVideoWrapper source, int width, int height) throws IOException {
        return decodeFromStream(source, width, height);
    }

    /**
     * Tries the stream from source.getStream() first and falls back to the descriptor of source.getFileDescriptor(); an
     * IOException from the fallback propagates.
     */
    protected BitmapRegionDecoder decodeFromStream(ImageVideoWrapper source, int width, int height) throws IOException {
        BitmapRegionDecoder result;
        try {
            result = BitmapRegionDecoder.newInstance(source.getStream(), false);
        } catch (Exception e) {
            result = BitmapRegionDecoder.newInstance(source.getFileDescriptor().getFileDescriptor(), false);
        }
        return result;
    }
}
