/*
 * Renders one post as a RecyclerView row and handles taps on it. The constructor binds the views
 * and wires listeners once. bind then attaches a PostItem and a vote controller, and updateViews
 * fills the text fields and rebuilds the content area from the post's content list through
 * addContentViews. Content past a cut marker is held back until the expand view is tapped, which
 * marks the post expanded and appends the rest. Share, comments and tags taps go through onClick
 * to a sorted action menu, the comments screen, or a tag dialog that posts a TagSelectedEvent on
 * the bus.
 */
package ru.rennorio.pikabuclient.ui.viewcontainers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.FavoriteEvent;
import ru.rennorio.pikabuclient.bus.TagSelectedEvent;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.api.model.Tag;
import ru.rennorio.pikabuclient.data.api.model.content.ContentType;
import ru.rennorio.pikabuclient.data.api.model.content.Content;
import ru.rennorio.pikabuclient.data.api.model.content.GifImageContent;
import ru.rennorio.pikabuclient.data.api.model.content.ImageContent;
import ru.rennorio.pikabuclient.data.api.model.content.StorageImageContent;
import ru.rennorio.pikabuclient.data.api.model.content.TextContent;
import ru.rennorio.pikabuclient.data.api.model.content.VideoContent;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.image.TileImageView;
import ru.rennorio.pikabuclient.image.wrapper.ContentWrapper;
import ru.rennorio.pikabuclient.image.wrapper.GifContentWrapper;
import ru.rennorio.pikabuclient.image.wrapper.ImageContentWrapper;
import ru.rennorio.pikabuclient.image.wrapper.StorageImageWrapper;
import ru.rennorio.pikabuclient.image.wrapper.VideoContentWrapper;
import ru.rennorio.pikabuclient.ui.CommentsActivity;
import ru.rennorio.pikabuclient.ui.ImageBrowsingActivity;
import ru.rennorio.pikabuclient.ui.controls.BoundedLinearLayout;
import ru.rennorio.pikabuclient.ui.controls.ClickableLinksTextView;
import ru.rennorio.pikabuclient.ui.dialogs.ActionListDialog;
import ru.rennorio.pikabuclient.ui.dialogs.RunnableListDialog;
import ru.rennorio.pikabuclient.ui.ActionItem;
import ru.rennorio.pikabuclient.ui.RelativeTimeFormatter;
import ru.rennorio.pikabuclient.util.AndroidUtils;
import ru.rennorio.pikabuclient.util.ThemeColors;
import ru.rennorio.pikabuclient.votes.PostVoteController;

/**
 * Only the share, comments and tags views get this class as their click listener, so onClick tells
 * them apart by view id.
 */
public class RecyclePostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    View rootView;
    protected final AppCompatActivity activity;
    private final PikabuApi postApi;
    private Bus bus;
    protected PostItem postItem;
    /**
     * A new controller is built on each bind for the current post and item view, and handleEvent
     * relies on it, so bind must run before any event is forwarded.
     */
    private PostVoteController postPresenter;

    @BindView(R.id.tvPostTitle)
    TextView mTitleView;

    @BindView(R.id.tvPostDescription)
    TextView mDescriptionView;

    @BindView(R.id.tvPostedBy)
    TextView mPostedByView;

    @BindView(R.id.tvPostedTime)
    TextView mPostedTime;

    @BindView(R.id.ivErotic)
    View mEroticIcon;

    @BindView(R.id.btnComments)
    AppCompatImageButton mCommentView;

    @BindView(R.id.btnShare)
    AppCompatImageButton mShareView;

    /**
     * Hidden with INVISIBLE rather than GONE, so it keeps its layout space while the content fills
     * in beneath it.
     */
    @BindView(R.id.expand_view)
    View expandView;

    @BindView(R.id.contentRoot)
    BoundedLinearLayout mContent;

    @BindView(R.id.tbPointsCount)
    TextView mPointsCount;

    @BindView(R.id.tbCommentsCount)
    TextView mCommentsCount;

    @BindView(R.id.tvTags)
    TextView tvTagsBlock;

    private final RelativeTimeFormatter imageLoader;
    /**
     * BoundedLinearLayout calls this when its content is cut, and the listener only reveals the
     * expand view so the user can open the rest.
     */
    private final BoundedLinearLayout.CutLineListener cutLineListener = new BoundedLinearLayout.CutLineListener() {
        @Override
        public void onCutLine(String link) {
            expandView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Expanding adds only the content after the cut line, because the part before it is already in
     * mContent.
     */
    private final View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag makes a later rebind of this post use mode 2 and render everything at once.
            postItem.setExpanded(true);
            expandView.setVisibility(View.INVISIBLE);
            // 0 is the same max height that updateViews sets for expanded posts.
            mContent.setMaxHeight(0);
            addContentViews(mContent, postItem.getContent(), 1);
            mContent.requestLayout();

            // Every TileImageView child gets a scroll check, including the ones just appended,
            // after the layout request.
            final int childCount = mContent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = mContent.getChildAt(i);
                if (child instanceof TileImageView) ((TileImageView)child).dispatchScrollCheck();
            }
        }
    };
    private final Drawable gifPlaceholder;
    private final Drawable videoPlaceholder;

    /**
     * Two thirds of the longer screen side. For a 1080x1920 screen this is 1920 * 2 / 3 = 1280 px,
     * and the offset is 1280 / 3 = 426 px in integer division.
     */
    private final int maxHeight;
    private final int maxHeightOffset;

    public RecyclePostViewHolder(View view, AppCompatActivity activity, Bus bus, View rootView, RelativeTimeFormatter mImageLoader) {
        super(view);
        this.rootView = view;

        this.activity = activity;
        this.postApi = PikabuApi.getInstance(activity);
        this.bus = bus;

        // The views are bound from the rootView argument, and the generated binding throws if any
        // bound id is missing. The listener wiring below needs these fields, so it must come after
        // this call.
        ButterKnife.bind(this, rootView);
        mContent.setListener(cutLineListener);
        mCommentView.setOnClickListener(this);
        mShareView.setOnClickListener(this);
        tvTagsBlock.setOnClickListener(this);

        this.imageLoader = mImageLoader;

        gifPlaceholder = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_notify_gif, null);
        videoPlaceholder = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_notify_video, null);

        this.maxHeight = Math.max(MainApplication.getScreenSize(activity).x, MainApplication.getScreenSize(activity).y) * 2 / 3;
        maxHeightOffset = maxHeight / 3;

        expandView.setOnClickListener(expandClickListener);
        // The expand view is raised so it draws above the content views added later in the same
        // parent.
        expandView.bringToFront();
    }

    /**
     * A recycled holder may carry a previous post, so every view state is reset here or in
     * updateViews.
     */
    public void bind(PostItem postItem) {
        this.postItem = postItem;
        // updateViews only ever hides the description, so a holder reused after an empty
        // description must make it visible again first.
        mDescriptionView.setVisibility(View.VISIBLE);

        postPresenter = new PostVoteController(activity, postItem, itemView);
        updateViews();
    }

    protected void updateViews() {
        mTitleView.setText(postItem.getTitle());
        if (TextUtils.isEmpty(postItem.getDescription())) {
            mDescriptionView.setVisibility(View.GONE);
        } else {
            mDescriptionView.setText(postItem.getDescription());
        }
        // Posts without points show a middle-dot placeholder instead of a number.
        mPointsCount.setText(postItem.hasPoints() ? String.valueOf(postItem.getPoints()) : " \u00b7 ");
        mCommentsCount.setText(String.valueOf(postItem.getCommentsCount()));

        // The block stays visible for author posts even with no tags, and then it shows empty
        // text. Each tag becomes a bold # plus its name, separated by spaces: tags a and b give
        // "<b>#</b>a <b>#</b>b".
        if (postItem.getTags().size() == 0 && !postItem.isAuthorPost()) {
            tvTagsBlock.setVisibility(View.GONE);
        } else {
            tvTagsBlock.setVisibility(View.VISIBLE);
            StringBuilder sbTags = new StringBuilder();
            for (Tag t: postItem.getTags()) {
                if (sbTags.length() != 0) sbTags.append(" ");
                sbTags.append("<b>#</b>").append(t.getName());
            }
            tvTagsBlock.setText(Html.fromHtml(sbTags.toString()));
        }

        if (postItem.isAuthorPost()) {
            // Author posts get the localized "mine" label in a larger font after the name.
            mPostedByView.setText(Html.fromHtml(String.format("%s <big>[%s]</big>", postItem.getAuthorName(), activity.getString(R.string.str_mine))));
        } else {
            mPostedByView.setText(postItem.getAuthorName());
        }

        mPostedTime.setText(postItem.getDateStr());
        mEroticIcon.setVisibility(postItem.isErotic() ?  View.VISIBLE : View.GONE);

        expandView.setVisibility(View.INVISIBLE);
        // The old content views must go, because a recycled row would otherwise show the previous
        // post's content as well.
        mContent.removeAllViews();
        mContent.setLayoutId(postItem.getUrl());
        if (postItem.isExpanded()) {
            mContent.setMaxHeight(0);
        } else {
            mContent.setMaxHeight(maxHeight);
            mContent.setMaxHeightOffset(maxHeightOffset);
        }
        // Expanded posts use mode 2 and show all content. Collapsed ones use mode 0 and stop at
        // the cut line.
        addContentViews(mContent, postItem.getContent(), postItem.isExpanded() ? 2 : 0);
    }

    /**
     * In mode 0, content is added up to the first cut line; then the expand view is shown and the
     * method returns. In mode 1, everything before the cut line is skipped and the rest is added.
     * In mode 2, the cut line only sets the flag and all content is added. Content types with no
     * branch below are ignored.
     */
    private void addContentViews(LinearLayout container, List<Content> contents, int saveUserExpander) {
        // 0 - обычное поведение
        // 1 - разгнуть пост
        // 2 - развернуть пост и скрыть полосу

        boolean cutLineReached = false;
        for (int j = 0, N = contents.size(); j < N; j++) {
            final Content content = contents.get(j);
            if (content.getTypeIndex() == ContentType.CUT_LINE.index) {
                if (saveUserExpander == 0) { expandView.setVisibility(View.VISIBLE); return; }
                else { cutLineReached = true; }
            }
            // In mode 1 with no cut line in the list, nothing is added at all.
            if (saveUserExpander == 1 && !cutLineReached) continue;

            // Each view is tagged with its Content item so it can be traced back later. GIF and
            // video views also get a centered placeholder icon over the image.
            if (content.getTypeIndex() == ContentType.IMAGE.index) {
                ImageView imageView = createImageView(container.getContext(),
                    new ImageContentWrapper((ImageContent) content), null);
                imageView.setOnClickListener(createImageClickListener(content));
                imageView.setTag(content);
                container.addView(imageView);
            } else if (content.getTypeIndex() == ContentType.LOCAL_IMAGE.index) {
                ImageView imageView = createImageView(container.getContext(),
                        new StorageImageWrapper((StorageImageContent) content), null);
                imageView.setOnClickListener(createImageClickListener(content));
                imageView.setTag(content);
                container.addView(imageView);
            } else if (content.getTypeIndex() == ContentType.TEXT.index) {
                TextView textView = createTextView(container.getContext());
                textView.setText( ((TextContent) content).getSpannable() );
                textView.setTag(content);
                container.addView(textView);
            } else if (content.getTypeIndex() == ContentType.GIF_IMAGE.index) {
                ImageView imageView = createImageView(container.getContext(),
                    new GifContentWrapper((GifImageContent) content), gifPlaceholder);
                imageView.setOnClickListener(createImageClickListener(content));
                imageView.setTag(content);
                container.addView(imageView);
            } else if (content.getTypeIndex() == ContentType.VIDEO.index) {
                ImageView imageView = createImageView(container.getContext(),
                    (new VideoContentWrapper((VideoContent) content)), videoPlaceholder);
                imageView.setOnClickListener(createImageClickListener(content));
                imageView.setTag(content);
                container.addView(imageView);
            }
        }
    }

    /**
     * Builds a selectable, link-aware text view with keyline side margins and a 4 dp top margin.
     * It takes the size in sp from the app settings and the text colour from the theme attribute,
     * falling back to black.
     */
    private TextView createTextView(Context context) {
        final ClickableLinksTextView tv = new ClickableLinksTextView(context);
        final int contentMards = (int) context.getResources().getDimension(R.dimen.md_keyline1);
        final int postMays = AndroidUtils.dpToPx(4);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutParams.setMargins(contentMards, postMays, contentMards, 0);
        tv.setLayoutParams(layoutParams);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance(context).getPostTextSize());
        tv.setTextColor(ThemeColors.getColor(activity, R.attr.ColorPostText, Color.BLACK));
        tv.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));
        tv.setLinkTextColor(ContextCompat.getColor(tv.getContext(), R.color.md_green_300));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setClickable(true);
        tv.setSelectable(true);
        return tv;
    }

    /**
     * The tile view starts at the default post image height, and that height is also passed to it
     * as its default.
     */
    private ImageView createImageView(Context context, ContentWrapper content,  Drawable centerDrawable) {
        TileImageView imageView = new TileImageView(context);
        imageView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(context.getResources().getDimension(R.dimen.post_image_default_height))));
        // The source width is the container's last measured width, which is 0 if the container has
        // not been measured yet.
        imageView.setImageSource(content, mContent.getMeasuredWidth());
        imageView.setCenterDrawable(centerDrawable);
        imageView.setDefaultHeight(Math.round(context.getResources().getDimension(R.dimen.post_image_default_height)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setTransitionName("just_image");
        }
        return imageView;
    }

    /**
     * Images, local images and GIFs open ImageBrowsingActivity with the post and image URLs. Video
     * opens its URL with ACTION_VIEW in whatever app handles it. Text content never gets this
     * listener.
     */
    private View.OnClickListener createImageClickListener(final Content content) {
        return v -> {
            if (content.getTypeIndex() == ContentType.IMAGE.index) {
                ImageContent imageContent = (ImageContent) content;
                Intent intent = new Intent(activity, ImageBrowsingActivity.class);
                intent.putExtra("INTENT_POST_ITEM", postItem);
                intent.putExtra("INTENT_IMAGE_ITEM", imageContent.getUrl());
                intent.putExtra("INTENT_IMAGE_WEB_URL", imageContent.getUrl());
                activity.startActivity(intent);
            } else if (content.getTypeIndex() == ContentType.LOCAL_IMAGE.index) {
                StorageImageContent imageContent = (StorageImageContent) content;
                Intent intent = new Intent(activity, ImageBrowsingActivity.class);
                intent.putExtra("INTENT_POST_ITEM", postItem);
                intent.putExtra("INTENT_IMAGE_ITEM", imageContent.getUrl());
                // For stored images the web URL extra is the preview URL. Every other image type
                // passes its own URL twice.
                intent.putExtra("INTENT_IMAGE_WEB_URL", imageContent.getPreviewUrl());
                activity.startActivity(intent);
            } else if (content.getTypeIndex() == ContentType.GIF_IMAGE.index) {
                GifImageContent gifContent = (GifImageContent) content;
                Intent intent = new Intent(activity, ImageBrowsingActivity.class);
                intent.putExtra("INTENT_POST_ITEM", postItem);
                intent.putExtra("INTENT_IMAGE_ITEM", gifContent.getUrl());
                intent.putExtra("INTENT_IMAGE_WEB_URL", gifContent.getUrl());
                activity.startActivity(intent);
            } else if (content.getTypeIndex() == ContentType.VIDEO.index) {
                Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(((VideoContent) content).getUrl()));
                activity.startActivity(videoIntent);
            }
        };
    }

    /**
     * The toast is posted to the UI thread, so callers may use this from any thread.
     */
    protected void showToast(final String string) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The second ActionItem argument sets the menu order when showPostMenu sorts by it: copy 0,
     * share 1, browser 99. Items added with other values fall between or after these.
     */
    protected List<ActionItem> buildMenuItems() {
        final List<ActionItem> result = new ArrayList<>(3);

        // 0 Copy to clipboard
        result.add(new ActionItem(activity.getString(R.string.copy_post_link), 0, () -> {
            AndroidUtils.copyToClipboard(activity, postItem.getUrl());
            showToast(activity.getString(R.string.text_copied));
        }));

        // 1 share
        result.add(new ActionItem(activity.getString(R.string.share_post_link_to), 1, () ->
            shareText(activity.getString(R.string.share_via), postItem.getUrl())
        ));

        // VIEW POST IN BROWSER
        result.add(new ActionItem(activity.getString(R.string.open_post_in_browser), 99, () -> {
            // Opening the browser can fail, for example when no app handles the URL, and any
            // exception becomes an error toast instead of a crash.
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(postItem.getUrl()));
                activity.startActivity(browserIntent);
            } catch (Exception ex) {
                showToast(activity.getString(R.string.str_unexpected_error));
            }
        }));

        return result;
    }

    /**
     * Shows the system chooser for plain-text sharing, with the given title.
     */
    protected void shareText(final String title, final String textToShare) {
        activity.startActivity(ShareCompat.IntentBuilder.from(activity)
                .setChooserTitle((CharSequence) title)
                .setType("text/plain")
                .setText(textToShare)
                .createChooserIntent());
    }

    /**
     * Before opening the comments screen, the post is marked visited and hidePost is called on the
     * API with its id.
     */
    protected void openComments() {
        postItem.setVisited(true);
        postApi.hidePost(postItem.getId());
        Intent intent = new Intent(activity, CommentsActivity.class);
        intent.putExtra(CommentsActivity.INTENT_POST, postItem);
        activity.startActivity(intent);
    }

    /**
     * Each tag's name and action share an index, so the dialog pairs title i with action i.
     */
    protected void showTagsDialog() {
        List<String> titles = new ArrayList<>(postItem.getTags().size());
        List<Runnable> actions = new ArrayList<>(postItem.getTags().size());
        for (final Tag t: postItem.getTags()) {
            titles.add(t.getName());
            // Each lambda captures its own loop variable, so tapping a row posts the event for
            // that tag.
            actions.add ( () -> {
                bus.post(new TagSelectedEvent(t));
            } );
        }
        final RunnableListDialog dialog = new RunnableListDialog();
        dialog.setItemsAndActions(titles, actions);
        dialog.show(activity.getSupportFragmentManager(), "Tags");
    }

    protected void showPostMenu() {
        List<ActionItem> items = buildMenuItems();
        // Sorting ascending by resId fixes the order the menu shows, whatever order buildMenuItems
        // used.
        Collections.sort(items, (lhs, rhs) -> lhs.resId - rhs.resId);
        String[] titles = new String[items.size()];
        Runnable[] actions = new Runnable[items.size()];
        for (int i = 0; i < items.size(); i++) {
            titles[i] = items.get(i).label;
            actions[i] = items.get(i).action;
        }

        // Showing a dialog fragment after the activity has saved its state throws
        // IllegalStateException, and in that case the menu is simply not shown.
        try {
            ActionListDialog dialog = ActionListDialog.newInstance(titles, actions);
            dialog.show(activity.getSupportFragmentManager(), "AlertDialogFragment");
        } catch (IllegalStateException ignored) {
            // Swallow
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == mShareView.getId()) {
            showPostMenu();
        } else if (viewId == mCommentView.getId()) {
            openComments();
        } else if (viewId == tvTagsBlock.getId()) {
            showTagsDialog();
        }
        // The scale animation runs on the clicked view for every click, including ids that match
        // no branch.
        ViewCompat.animate(v).scaleX(2f).scaleY(2f).scaleX(1f).scaleY(1f).setDuration(300);

    }

    /**
     * Favorite events are forwarded to the vote controller built in bind.
     */
    public void handleEvent(FavoriteEvent event) {
        postPresenter.onFavoriteEvent(event);
    }
}
