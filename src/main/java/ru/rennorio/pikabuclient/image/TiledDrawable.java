/*
 * Splits a remote image into full-width horizontal strips, each an ImageTile, and draws them
 * scaled to a target size. The strip height starts from a third of the screen height and is
 * converted into source rows, so each strip maps a band of source rows to a band of the drawn
 * image. updateVisibleTiles, fed by the host view's scroll checks, activates the strips that meet
 * the visible rect and deactivates the rest. It also loads one neighbor ahead in the scroll
 * direction and remembers the visible band, so it can skip work while scrolling stays inside that
 * band. Every finished tile load invalidates the drawable.
 */
package ru.rennorio.pikabuclient.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.image.wrapper.ContentWrapper;

/**
 * Рисует изображение горизонтальными полосами-тайлами, подгружая только видимые
 */
public class TiledDrawable extends Drawable {
    /**
     * Each finished tile load triggers a redraw of the whole drawable.
     */
    private final ImageTile.ImageTileListener tileListener = imageTile -> invalidateSelf();

    private final Context context;
    private final ContentWrapper imageSource;
    private final ImageSize size;

    private final int intrinsicWidth;
    private final int intrinsicHeight;

    /**
     * Shared by all tiles; its light gray is what active tiles show before their bitmap arrives.
     */
    private Paint paint = new Paint();

    private ImageTile[] tiles;

    /**
     * These extremes ensure the first call never returns early: any scrollTop is at least
     * MIN_VALUE, so it counts as scrolling down, and no bottom is below MIN_VALUE.
     */
    private int lastScrollTop = Integer.MIN_VALUE;
    private int visibleTopLimit = Integer.MAX_VALUE;
    private int visibleBottomLimit = Integer.MIN_VALUE;

    public TiledDrawable(Context context, ContentWrapper source, ImageSize size) {
        this.context = context;
        this.imageSource = source;
        this.size = size;

        paint.setColor(Color.LTGRAY);

        intrinsicWidth = size.width;
        intrinsicHeight = size.height;

        // Converts source rows to drawn rows when each strip's drawn band is computed.
        float heightRatio = (float)size.width / source.getWidth();

        Point screenSize = MainApplication.getScreenSize(context);
        // Converts source pixels to screen pixels across the width.
        float heightRatioScreen = (float)screenSize.x / source.getWidth();

        // высота тайла — около трети экрана, пересчитанная в пиксели исходного изображения
        float proto = screenSize.y / 3;
        // Rounding the pixel height to a multiple of screen.x / gcd makes the conversion back to
        // source rows exact. For a 1080x1920 screen and a source 800 wide: gcd is 40 and step is
        // 27, proto is 640 (integer division), 640 rounds down to 621, and 621 / 1.35 gives 460
        // source rows.
        int step = screenSize.x / gcd(screenSize.x, source.getWidth());
        int dr = Math.round(proto);
        int tileHeight = roundDownToMultiple(step, dr);
        tileHeight = Math.round(tileHeight / heightRatioScreen);

        int tileNo;

        // A source no taller than one strip becomes a single tile covering everything.
        if (source.getHeight() <= tileHeight) {
            tiles = new ImageTile[1];
            tiles[0] = new ImageTile(context, source.getUrl(), new Rect(0, 0, size.width, size.height),
                    new Rect(0, 0, source.getWidth(), source.getHeight()), paint, tileListener);
        } else {
            tileNo = source.getHeight() / tileHeight;

            // Adds one partial strip when rows remain. For example, a height of 1000 with strips
            // of 460 gives 2 full strips plus 80 rows, so 3 tiles.
            int tilesCount = tileNo + ((source.getHeight() % tileHeight == 0) ? 0 : 1);

            tiles = new ImageTile[tilesCount];

            int offset, nextOffset, fixedOffset, fixedNextOffset;

            for (int i = 0; i < tilesCount; i++) {
                offset = i * tileHeight;

                // Only the last strip can be partial. In the example above it covers source rows
                // 920..1000.
                if (i == tilesCount - 1 && tileNo < tilesCount) {
                    nextOffset = offset + source.getHeight() % tileHeight;
                } else {
                    nextOffset = offset + tileHeight;
                }

                // Both edges go through the same rounding, so adjacent strips share an edge with
                // no gap. For example, with a width of 400 against 800 (ratio 0.5), the drawn
                // bands are 0..230, 230..460 and 460..500.
                fixedOffset = Math.round(offset * heightRatio);
                fixedNextOffset = Math.round(nextOffset * heightRatio);

                // A band that rounds to zero height gets one pixel, so it still has area to
                // intersect and draw.
                if (fixedOffset == fixedNextOffset) {
                    fixedNextOffset += 1;
                }

                tiles[i] = new ImageTile(context, source.getUrl(), new Rect(0, fixedOffset, size.width, fixedNextOffset),
                        new Rect(0, offset, source.getWidth(), nextOffset), paint, tileListener);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        // Every tile is asked to draw; inactive ones paint nothing.
        for (int i = 0, size = tiles.length; i < size; i++) {
            tiles[i].draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) { }

    @Override
    public void setColorFilter(ColorFilter colorFilter) { }

    @Override
    public int getOpacity() {
        // Reported as opaque; setAlpha and setColorFilter have no effect.
        return PixelFormat.OPAQUE;
    }

    /**
     * Cancels every tile's load and drops its bitmap. TileImageView calls this before it replaces
     * or drops the drawable.
     */
    public void recycleTiles() {
        for (int i = 0, size = tiles.length; i < size; i++) {
            tiles[i].deactivate();
        }
    }

    public void updateVisibleTiles(Rect visibleRect) {
        int scrollTop = visibleRect.top;
        boolean needInvalidate = false;
        // An unchanged top counts as scrolling down.
        boolean scrollDown = scrollTop >= lastScrollTop;

        lastScrollTop = scrollTop;

        // Returns early while the view stays inside the band from the last full pass: when moving
        // up, the top is still below the first visible tile's top; when moving down, the bottom is
        // still above the last visible tile's bottom. && binds tighter than ||.
        if (!scrollDown && scrollTop > visibleTopLimit || scrollDown && visibleRect.bottom < visibleBottomLimit) {
            return;
        }

        int i;
        int tilesCount = tiles.length;
        int firstVisible = -1;
        int lastVisible = -1;

        ImageTile tile;

        for (i = 0; i < tilesCount; i++) {
            tile = tiles[i];

            if (Rect.intersects(tile.drawRect, visibleRect)) {
                if (!needInvalidate) {
                    // Set once any intersecting tile was inactive, because that tile now shows
                    // something new.
                    needInvalidate = !tile.isActive();
                }

                // On a tile that is already active, this only retries a load that is neither done
                // nor pending.
                tile.activate();

                if (firstVisible == -1) {
                    firstVisible = i;
                }

                lastVisible = i;
            } else {
                // Off-screen tiles release their bitmaps here.
                tile.deactivate();
            }
        }

        if (firstVisible != -1 && lastVisible != -1) {
            // Scrolling down reloads the last visible tile and the next one. Scrolling up reloads
            // the first visible tile and the one above it. Indexes are kept inside the array.
            if (scrollDown) {
                // Reloads lastVisible and lastVisible + 1. The tile below is loaded while still
                // inactive, so its bitmap is ready when it scrolls in.
                for (i = lastVisible; i < lastVisible + 2; i++) {
                    if (i < tilesCount) {
                        tiles[i].reload();
                    }
                }
            } else {
                // Reloads firstVisible - 1 and firstVisible. The i >= 0 check covers the first
                // tile.
                for (i = firstVisible - 1; i < firstVisible + 1; i++) {
                    if (i < tilesCount && i >= 0) {
                        tiles[i].reload();
                    }
                }
            }

            // Stored for the early-return test on the next call. When nothing intersects, the old
            // limits stay.
            visibleBottomLimit = tiles[lastVisible].drawRect.bottom;
            visibleTopLimit = tiles[firstVisible].drawRect.top;
        }

        if (needInvalidate) {
            invalidateSelf();
        }
    }

    /**
     * Euclid's algorithm. For example, gcd(1080, 800) goes 800,280 then 280,240 then 240,40 then
     * 40,0 and returns 40.
     */
    private int gcd(int a, int b) {
        while (b != 0) {
            int temp = b;

            b = (a % b);

            a = temp;
        }

        return a;
    }

    private int roundDownToMultiple(int denominator, int n) {
        // Never returns less than one multiple. For example, (27, 640) gives 621, but (700, 640)
        // gives 700, which rounds up.
        return Math.max(1, n / denominator) * denominator;
    }
}
