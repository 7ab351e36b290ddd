/*
 * Glide ResourceDecoder that cuts one fixed region out of an image stored in a File.
 * RegionDecoderLoader chooses the sample size, decodes the region and recycles the decoder; this
 * class only opens a BitmapRegionDecoder on the file's absolute path.
 */
package ru.rennorio.pikabuclient.image.region;

import android.content.Context;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.File;
import java.io.IOException;

public class FileRegionDecoder extends RegionDecoderLoader<File> {

    public FileRegionDecoder(Context context, Rect region) {
        super(context, region);
    }

    @Override
    protected BitmapRegionDecoder createDecoder(File source, int width, int height) throws IOException {
        return decodeFile(source, width, height);
    }

    /**
     * The requested width and height are ignored here; the whole file is opened, and the region
     * and scaling are chosen in decode.
     */
    protected BitmapRegionDecoder decodeFile(File file, int width, int height) throws IOException {
        return BitmapRegionDecoder.newInstance(file.getAbsolutePath(), false);
    }
}
