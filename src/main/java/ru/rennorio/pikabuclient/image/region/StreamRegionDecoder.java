package ru.rennorio.pikabuclient.image.region;

import android.content.Context;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import com.bumptech.glide.load.c.g;

import java.io.IOException;

public class StreamRegionDecoder extends RegionDecoderLoader<g> {

    public StreamRegionDecoder(Context context, Rect region) {
        super(context, region);
    }

    @Override
    protected BitmapRegionDecoder createDecoder(g source, int width, int height) throws IOException {
        return decodeFromStream(source, width, height);
    }

    /**
     * Tries the stream from source.a() first and falls back to the descriptor of source.b(); an
     * IOException from the fallback propagates.
     */
    protected BitmapRegionDecoder decodeFromStream(g source, int width, int height) throws IOException {
        BitmapRegionDecoder result;
        try {
            result = BitmapRegionDecoder.newInstance(source.a(), false);
        } catch (Exception e) {
            result = BitmapRegionDecoder.newInstance(source.b().getFileDescriptor(), false);
        }
        return result;
    }
}
