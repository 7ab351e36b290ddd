/*
 * An image view that sizes itself to a remote image's aspect ratio and shows the image through a
 * TiledDrawable that loads only the strips in view. When the source already knows its dimensions,
 * setImageSource builds the drawable right away. Otherwise it shows a gray placeholder at
 * defaultHeight and starts a SizeLoadTask, whose callback stores the size and calls setImageSource
 * again. A scroll listener, registered while the view is attached, passes the locally visible rect
 * to the drawable, and dispatchScrollCheck posts the same check to the main thread. An optional
 * center drawable is painted over the image at the view's middle.
 */
package ru.rennorio.pikabuclient.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.io.FileDescriptor;

import ru.rennorio.pikabuclient.image.wrapper.ContentWrapper;

public class TileImageView extends AppCompatImageView {

    private TiledDrawable drawable;

    private ContentWrapper imageSource;
    private SizeLoadTask downloadTask;

    /**
     * Reused by every scroll check instead of allocating a new Rect each time.
     */
    private Rect visibleRect = new Rect();

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // getLocalVisibleRect fills the rect in this view's own coordinates.
            getLocalVisibleRect(visibleRect);

            // Skips empty rects (top not below bottom) and rects whose bottom falls outside
            // 0..height, so only a real on-screen part reaches the drawable.
            if (visibleRect.top < visibleRect.bottom &&
                visibleRect.bottom >= 0 &&
                visibleRect.bottom <= getHeight() &&
                drawable != null) {
                drawable.updateVisibleTiles(visibleRect);
            }
        }
    };

    /**
     * The height in pixels used while the image's dimensions are unknown.
     */
    private int defaultHeight = 200;
    /**
     * The width the tiles are laid out for; it stays 0 until layout or the size argument supplies
     * one.
     */
    private int viewWidth = 0;
    private Drawable centerDrawable = null;

    private Drawable placeholder = new ColorDrawable(Color.LTGRAY);

    /**
     * A main-thread handler, so posted scroll checks run where views may be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public TileImageView(Context context) {
        super(context, null, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach and removed on detach, so a detached view gets no scroll callbacks.
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (centerDrawable != null) {
            // Painted after the image, so it sits on top of the tiles.
            centerDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The center bounds depend on the new width and height, so they are recomputed here.
        updateCenterBounds();
        viewWidth = w;

        // setImageSource ignores the source it already holds, so the field is cleared first to
        // force a rebuild at the new width.
        if (imageSource != null) {
            ContentWrapper savedSource = imageSource;
            imageSource = null;

            setImageSource(savedSource, viewWidth);
        }
    }

    public void setDefaultHeight(int height) {
        // Zero and negative heights are ignored.
        if (height > 0) {
            defaultHeight = height;
        }
    }

    /**
     * Rebuilds only when source is a different reference from the current one. A null source just
     * clears the field.
     */
    public void setImageSource(ContentWrapper source, int size) {
        if (imageSource != source) {
            // size is used only while viewWidth is still 0. For example, viewWidth 0 with size 720
            // gives 720, while a measured 1080 stays 1080.
            viewWidth = viewWidth != 0 ? viewWidth : size;

            imageSource = source;

            if (imageSource != null) {
                if (imageSource.hasDimensions()) {
                    // With no width known, nothing is built yet; onSizeChanged later calls back
                    // here with the measured width.
                    if (viewWidth != 0) {
                        final ViewGroup.LayoutParams params = getLayoutParams();
                        // The height keeps the aspect ratio. For example, a 1000x2000 source at
                        // viewWidth 500 gives round(2000 * 0.5) = 1000.
                        params.height = Math.round(source.getHeight() * ((float)viewWidth / source.getWidth()));

                        // The previous drawable's tiles are released before it is replaced.
                        if (drawable != null) {
                            drawable.recycleTiles();
                        }

                        // The drawable is sized for the scaled view size, not the source size.
                        drawable = new TiledDrawable(getContext(), source, new ImageSize(viewWidth, params.height));
                        setImageDrawable(drawable);

                        // The new height is applied in a posted runnable. The scroll check that
                        // follows then activates the tiles now in view.
                        post(() -> {
                            setLayoutParams(params);
                            dispatchScrollCheck();
                        });
                    }
                } else {
                    // Unknown size: the view takes defaultHeight and shows the gray placeholder.
                    final ViewGroup.LayoutParams params = getLayoutParams();
                    params.height = defaultHeight;

                    post(() -> setLayoutParams(params));

                    if (drawable != null) {
                        drawable.recycleTiles();
                    }

                    // With drawable null, scroll checks stop reaching the old tiles.
                    drawable = null;

                    setImageDrawable(placeholder);

                    // размеры неизвестны: запускаем их загрузку, если такая же ещё не идёт
                    if (downloadTask == null || !downloadTask.url.equals(imageSource.getUrl()) || !downloadTask.isRunning()) {
                        downloadTask = new SizeLoadTask(imageSource.getUrl(), downloadCallback);
                        downloadTask.execute(getContext());
                    }
                }
            }
        }
    }

    public void setCenterDrawable(Drawable centerDrawable) {
        this.centerDrawable = centerDrawable;
        updateCenterBounds();
    }

    private void updateCenterBounds() {
        if (centerDrawable != null) {
            // Centers the intrinsic size. For example, a 400x300 view with a 48x48 drawable gets
            // bounds (176, 126, 224, 174). An odd size loses a pixel: 49 / 2 = 24, so the drawable
            // ends up 48 wide.
            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;
            int dWidth  = centerDrawable.getIntrinsicWidth() / 2;
            int dHeight = centerDrawable.getIntrinsicHeight() / 2;

            centerDrawable.setBounds(centerX - dWidth, centerY - dHeight, centerX + dWidth, centerY + dHeight);
        }
    }

    /**
     * Posting runs the check after messages already queued on the main thread, such as a posted
     * layout change.
     */
    public void dispatchScrollCheck() {
        handler.post(ScrollRunnable.wrap(scrollListener));
    }

    private final SizeLoadTask.Callback downloadCallback = new SizeLoadTask.Callback() {
        @Override
        public void onSizeReady(FileDescriptor fd, String url, ImageSize imageSize) {
            // A result for an earlier url, or for a source that was cleared since, is ignored.
            if (imageSource != null && url.equals(imageSource.getUrl())) {
                // The size is written into the source, then setImageSource is called again with
                // the field cleared so it rebuilds using the stored size.
                imageSource.setWidth(imageSize.width);
                imageSource.setHeight(imageSize.height);

                ContentWrapper savedSource = imageSource;
                imageSource = null;

                setImageSource(savedSource, viewWidth);
            }
        }

        @Override
        public void onFailure() {
            // The view shows solid red instead of the placeholder; imageSource and the layout
            // height stay as they were.
            setImageDrawable(new ColorDrawable(Color.RED));
        }
    };
}
