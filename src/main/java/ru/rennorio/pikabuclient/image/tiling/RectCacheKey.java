/*
 * Identifies a rectangle by its four integer edges as a Glide cache key: equal edges compare
 * equal, hash alike and feed the same 16 bytes into the disk-cache digest.
 */
package ru.rennorio.pikabuclient.image.tiling;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RectCacheKey implements Key {
    private final int left, top, right, bottom;
    /**
     * Lazily computed hash; 0 means not yet computed, so a rectangle whose hash really is 0 is
     * recomputed on every call.
     */
    private int hash;

    public RectCacheKey(int left, int top, int right, int bottom) {
        hash = 0;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
        // four ints, four bytes each
        messageDigest.update(ByteBuffer.allocate(16).putInt(left).putInt(top).putInt(right).putInt(bottom).array());
    }

    @Override
    public boolean equals(Object o) {
        // Exact class match, so an instance of a subclass never equals a plain RectCacheKey.
        boolean result = o != null && getClass() == o.getClass();
        if (result) {
            RectCacheKey rectKey = (RectCacheKey) o;
            result = rectKey.left == left && rectKey.top == top && rectKey.right == right && rectKey.bottom == bottom;
        }

        return result;
    }

    @Override
    public int hashCode() {
        if (hash == 0) {
            // Seeded with 32 and folded with 31 per edge; for edges (0,0,0,0) this gives 32 × 31^4
            // = 29552672.
            hash = 32;
            hash = hash * 31 + left;
            hash = hash * 31 + top;
            hash = hash * 31 + right;
            hash = hash * 31 + bottom;
        }

        return hash;
    }

    @Override
    public String toString() {
        return "#" + left + "#" + top + "#" + right + "#" + bottom;
    }
}
