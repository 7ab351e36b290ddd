/*
 * Full-screen image viewer for a picture, optionally tied to a post. The image and web URL extras
 * are required; without them, or with an unreadable post, the activity shows a toast and closes.
 * An AsyncTask downloads the file through Glide, with byte progress fed to a progress wheel via a
 * listener registered per URL in PikabuGlideModule. GIFs are shown with a GifDrawable, other
 * images with a tiled ZoomImageView. Taps fade the toolbar and command bar in and out, and they
 * are hidden automatically after three seconds. The share button opens an action list, and
 * favorite events from the Otto bus reach the vote controller only between onStart and onStop.
 */
package ru.rennorio.pikabuclient.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

import pl.droidsonroids.gif.GifDrawable;

import timber.log.Timber;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.PikabuGlideModule;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.FavoriteEvent;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.image.tiling.TileDrawable;
import ru.rennorio.pikabuclient.image.tiling.ZoomImageView;
import ru.rennorio.pikabuclient.votes.PostVoteController;
import ru.rennorio.pikabuclient.state.ProgressListener;
import ru.rennorio.pikabuclient.ui.dialogs.ActionListDialog;
import ru.rennorio.pikabuclient.util.AndroidUtils;
import ru.rennorio.pikabuclient.util.PathUtils;
import ru.rennorio.pikabuclient.ext.ProgressWheel;
import ru.rennorio.pikabuclient.services.ImageFileManipulationsService;

public class ImageBrowsingActivity extends BaseActivity {

    //ссылка на изображение на сайте
    String webUrl;
    //адрес, с которого загружается изображение
    String imageItem;

    /**
     * Optional; when it is absent the vote, favorite and comment controls are hidden and presenter
     * stays null.
     */
    PostItem post;
    PikabuApi api;
    Unbinder unbinder;
    /**
     * Cancelled and dropped in onDestroy so a finished download does not touch views that have
     * been unbound.
     */
    private ImageLoadTask loadTask;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private PostVoteController presenter;
    /**
     * Converts bytes to the wheel's fraction: 512 of 2048 bytes gives 512f / 2048 = 0.25.
     */
    private final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(long done, long total) {
            if (progressBar != null) {
                progressBar.setProgress((float) done / total);
            }
        }
    };

    @BindView(R.id.layout)
    FrameLayout layout;

    @BindView(R.id.image_container)
    FrameLayout imageContainer;

    @BindView(R.id.commandLayout)
    View commandLayout;

    @BindView(R.id.btnStar)
    View btnStar;

    @BindView(R.id.btnComments)
    ImageButton btnComments;

    @BindView(R.id.btnVoteUp)
    View btnVoteUp;

    @BindView(R.id.btnShare)
    ImageButton btnShare;

    @BindView(R.id.btnVoteDown)
    View btnVoteDown;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    @BindView(R.id.toolbar_subtitle)
    TextView mToolbarSubtitle;

    @BindView(R.id.tbPointsCount)
    TextView tvPoints;

    @BindView(R.id.tvCommentCount)
    TextView tvCommentsCount;

    @BindView(R.id.statusTextView)
    TextView status;

    @BindView(R.id.loadingProgressBar)
    ProgressWheel progressBar;

    private int displayMode = 1;

    @Inject
    Bus eventBus;

    /**
     * Main-looper handler used only for the delayed auto-hide of the command bar.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected boolean hasOwnTheme() {
        return true;
    }

    @Override
    protected boolean isLifecycleEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTranslucentStatusBar(false);
        applyColor(0xFF000000);

        setContentView(R.layout.activity_image_browser);
        // Injection must happen before onStart, which registers with eventBus.
        MainApplication.getAppComponent().inject(this);
        unbinder = ButterKnife.bind(this);

        // The post extra is optional, but if it is present and cannot be read the screen closes.
        if (getIntent().hasExtra("INTENT_POST_ITEM")) {
            try {
                post = getIntent().getParcelableExtra("INTENT_POST_ITEM");
            } catch (Exception ex) {
                Toast.makeText(this, R.string.str_unexpected_error, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        // Both URLs are required; return stops onCreate, because finish alone would let the setup
        // below run.
        if (!getIntent().hasExtra("INTENT_IMAGE_ITEM") || !getIntent().hasExtra("INTENT_IMAGE_WEB_URL")) {
            Toast.makeText(this, R.string.str_unexpected_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        imageItem = getIntent().getStringExtra("INTENT_IMAGE_ITEM");
        webUrl = getIntent().getStringExtra("INTENT_IMAGE_WEB_URL");

        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fast_fade_in);
        // Visibility changes only when the fade ends, so toggleCommandLayout sees the old state
        // while an animation is still running.
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                commandLayout.setVisibility(View.VISIBLE);
                mToolbar.setVisibility(View.VISIBLE);
            }
        });

        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fast_fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the layout unchanged, and toggleCommandLayout
                // treats both as hidden.
                commandLayout.setVisibility(View.INVISIBLE);
                mToolbar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        // The presenter exists only with a post; without one, every post-related control is hidden
        // instead.
        if (post != null) {
            presenter = new PostVoteController(this, post, getWindow());
            bindPostInfo();
        } else {
            btnStar.setVisibility(View.INVISIBLE);
            btnComments.setVisibility(View.INVISIBLE);
            btnVoteUp.setVisibility(View.INVISIBLE);
            btnVoteDown.setVisibility(View.INVISIBLE);
            tvPoints.setVisibility(View.INVISIBLE);
            tvCommentsCount.setVisibility(View.INVISIBLE);
        }

        // Taps on empty container space toggle the bars; the image view added later handles taps
        // on itself.
        imageContainer.setOnClickListener(v -> toggleCommandLayout());

        // Started only after the views are bound and both extras are checked, because progress and
        // the result go straight to those views.
        loadTask = new ImageLoadTask(this);
        loadTask.execute(imageItem);

        // A missing description hides the subtitle rather than leaving an empty line.
        if (post != null) {
            mToolbarTitle.setText(post.getTitle());
            if (!TextUtils.isEmpty(post.getDescription())) {
                mToolbarSubtitle.setText(post.getDescription());
            } else {
                mToolbarSubtitle.setVisibility(View.GONE);
            }
        } else {
            mToolbarTitle.setVisibility(View.GONE);
            mToolbarSubtitle.setVisibility(View.GONE);
        }

        mToolbar.setNavigationIcon(AndroidUtils.getTintedDrawable(this, R.drawable.ic_arrow_back_white_24dp, Color.WHITE));
        mToolbar.setNavigationOnClickListener(view -> finish());

        // через 3 секунды прячем панель команд
        handler.postDelayed(() -> {
            // By the time this runs the activity may have been destroyed and its views set to null
            // by unbind; the exception that would cause is swallowed.
            try {
                hideCommandLayout();
            } catch (Exception ignored) {
            }
        }, 3000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so FavoriteEvent is delivered only
        // while the screen is visible.
        eventBus.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the blocking Glide get, and AsyncTask then skips onPostExecute,
        // so showImage never runs on cleared views.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Nulls every bound view; the null checks in the helpers below rely on this.
        unbinder.unbind();
        unbinder = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes the image URL, publishes byte counts as Long pairs (read and expected) and yields the
     * cached file, or null on failure.
     */
    private class ImageLoadTask extends AsyncTask<String, Long, File> {

        private final Context context;
        /**
         * Set during the background download from the URL suffix and read on the main thread in
         * showImage.
         */
        private boolean isGif;

        public ImageLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... strings) {
            return loadImage(strings);
        }

        @Override
        protected void onPostExecute(File file) {
            showImage(file);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            reportProgress(values);
        }

        protected File loadImage(String... imageUrls) {
            final String url = imageUrls[0];
            // Case-insensitive suffix test: ".../pic.GIF" counts as GIF, while ".../pic.gif?x=1"
            // does not.
            isGif = url.toLowerCase().endsWith("gif");
            try {
                // Registered under the URL before the request and removed in finally, so the
                // listener goes away on success, failure or interruption.
                PikabuGlideModule.addListener(imageUrls[0], progressCallback);
                // Integer.MIN_VALUE for both sizes is Glide's original-size marker; get blocks
                // this worker thread until the file is in the cache.
                return (File) Glide.with(context)
                        .load(imageUrls[0])
                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            } catch (ExecutionException ex) {
                ex.printStackTrace();
            } finally {
                PikabuGlideModule.removeListener(imageUrls[0]);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        private final PikabuGlideModule.ProgressUpdateListener progressCallback = new PikabuGlideModule.ProgressUpdateListener() {
            @Override
            public float getThreshold() {
                return 0;
            }

            @Override
            public void onProgress(long bytesRead, long expectedLength) {
                // publishProgress moves each count pair to the main thread, where onProgressUpdate
                // passes it on to reportProgress.
                publishProgress(bytesRead, expectedLength);
            }
        };

        /**
         * progress[0] is bytes read and progress[1] the expected length; updates that arrive after
         * cancellation are dropped.
         */
        protected void reportProgress(Long... progress) {
            if (!isCancelled()) {
                Timber.d("Progress %d / %d", progress[0], progress[1]);
                if (progressListener != null) {
                    progressListener.onProgress(progress[0], progress[1]);
                }
            }
        }

        protected void showImage(File imageFile) {
            // Nothing is shown after a cancel; a failed download replaces the progress wheel with an
            // error text.
            if (isCancelled() || imageFile == null) {
                if (!isCancelled()) {
                    showStatus(getString(R.string.error_image_fetching));
                }
                return;
            }

            // This runs from onPostExecute on the main thread, so runOnUiThread executes its block
            // immediately.
            if (isGif) {
                ImageView gifView = new ImageView(ImageBrowsingActivity.this);
                imageContainer.addView(gifView);
                runOnUiThread(() -> {
                    try {
                        GifDrawable gifDrawable = new GifDrawable(imageFile.getAbsolutePath());
                        gifView.setImageDrawable(gifDrawable);
                        // Hides the wheel and the status text once the GIF is set.
                        getThemeResource();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        showStatus(getString(R.string.error_gif_loading));
                    }
                });
            } else {
                // Non-GIF images go to a tiled zoom view; giving it its own tap listener lets taps
                // on the image toggle the bars too.
                final ZoomImageView imageView = new ZoomImageView(ImageBrowsingActivity.this);
                imageView.setOnClickListener(view -> toggleCommandLayout());
                imageContainer.addView(imageView);
                runOnUiThread(() -> TileDrawable.load(imageView, imageFile.getAbsolutePath(), null, new TileDrawable.LoadCallback() {
                    @Override
                    public void onLoadStarted() {

                    }

                    @Override
                    public void onLoadFinished() {
                        // A successful load hides the progress wheel; a failed one replaces it
                        // with the error text.
                        getThemeResource();
                    }

                    @Override
                    public void onLoadFailed(Exception exception) {
                        showStatus(getString(R.string.error_image_fetching));
                    }
                }));
            }
        }
    }

    /**
     * Builds four share and save actions, each with a sort key from 10 to 13. It then turns them
     * into parallel label and action arrays for ActionListDialog.
     */
    @OnClick(R.id.btnShare)
    public void optionsClick() {
        List<ActionItem> actionItems = new ArrayList<>();

        actionItems.add(new ActionItem(getString(R.string.copy_image_link), 10, () -> {
            AndroidUtils.copyToClipboard(ImageBrowsingActivity.this, webUrl);
            Toast.makeText(ImageBrowsingActivity.this, getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
        }));

        // The file name is the last path segment of webUrl, or empty when webUrl is empty. The
        // download address imageItem is what is actually shared.
        actionItems.add(new ActionItem(getString(R.string.share_image_via), 12, () -> {
            String fileName = "";
            if (!TextUtils.isEmpty(webUrl)) {
                fileName = PathUtils.getLastPathSegment(webUrl);
            }
            ImageFileManipulationsService.startShareImage(ImageBrowsingActivity.this, imageItem, fileName);
        }));

        actionItems.add(new ActionItem(getString(R.string.share_image_link_via), 11, () -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Shares the link itself as the intent text. If no app can handle the intent, the
            // exception is caught and a toast is shown.
            shareIntent.putExtra(Intent.EXTRA_TEXT, webUrl);
            shareIntent.setType("text/plain");
            try {
                startActivity(shareIntent);
            } catch (Exception ex) {
                Toast.makeText(ImageBrowsingActivity.this, getString(R.string.str_unexpected_error), Toast.LENGTH_SHORT).show();
            }
        }));

        actionItems.add(new ActionItem(getString(R.string.save_image), 13, () -> {
            String fileName = "";
            if (!TextUtils.isEmpty(webUrl)) {
                fileName = PathUtils.getLastPathSegment(webUrl);
            }
            ImageFileManipulationsService.startSaveImage(ImageBrowsingActivity.this, imageItem, fileName);
        }));

        // Sorted by the numeric key, so the dialog lists copy link (10), share link (11), share
        // image (12) and save (13), whatever order they were added in.
        Collections.sort(actionItems, (a1, a2) -> a1.resId - a2.resId);

        String[] itemsLabels = new String[actionItems.size()];
        Runnable[] actions = new Runnable[actionItems.size()];
        for (int i = 0; i < actionItems.size(); i++) {
            itemsLabels[i] = actionItems.get(i).label;
            actions[i] = actionItems.get(i).action;
        }

        ActionListDialog dialog = ActionListDialog.newInstance(itemsLabels, actions);
        dialog.show(getSupportFragmentManager(), "AlertDialogFragment");
    }

    /**
     * The button is hidden when there is no post, so a tap always has one to pass on.
     */
    @OnClick(R.id.btnComments)
    public void commentsClick() {
        Intent intent = new Intent(this, CommentsActivity.class);
        intent.putExtra(CommentsActivity.INTENT_POST, post);
        startActivity(intent);
    }


    /**
     * Called by the Otto bus only while the activity is registered, between onStart and onStop.
     */
    @Subscribe
    public void onPostFavoriteEvent(FavoriteEvent e) {
        presenter.onFavoriteEvent(e);
    }

    /**
     * Returns early once the views have been unbound; otherwise the current visibility decides
     * whether to fade out (VISIBLE) or fade in (INVISIBLE or GONE).
     */
    private void toggleCommandLayout() {
        if (commandLayout == null || mToolbar == null) {
            return;
        }
        switch (commandLayout.getVisibility()) {
            case View.VISIBLE: {
                hideCommandLayout();
                break;
            }
            case View.INVISIBLE:
            case View.GONE: {
                showCommandLayout();
                break;
            }
        }
    }

    /**
     * One animation instance is started on both views, and its end listener sets the visibility of
     * both.
     */
    private void showCommandLayout() {
        commandLayout.startAnimation(fadeInAnimation);
        mToolbar.startAnimation(fadeInAnimation);
    }

    private void hideCommandLayout() {
        commandLayout.startAnimation(fadeOutAnimation);
        mToolbar.startAnimation(fadeOutAnimation);
    }

    private void bindPostInfo() {
        // A post without points shows " - " instead of a number.
        tvPoints.setText(post.hasPoints() ? String.valueOf(post.getPoints()) : " - ");
        tvCommentsCount.setText(String.valueOf(post.getCommentsCount()));
    }

    /**
     * Replaces the progress wheel with an error message; it does nothing once the views are
     * unbound.
     */
    public void showStatus(String text) {
        if (progressBar != null && status != null) {
            progressBar.setVisibility(View.INVISIBLE);
            status.setVisibility(View.VISIBLE);
            status.setText(text);
        }
    }

    /**
     * Called after a successful display; it hides both the wheel and the status text so only the
     * image remains.
     */
    public void getThemeResource() {
        if (progressBar != null && status != null) {
            progressBar.setVisibility(View.INVISIBLE);
            status.setVisibility(View.INVISIBLE);
        }
    }
}
