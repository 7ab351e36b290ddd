/*
 * Shows one post's comments in a list and lets a logged-in user reply to, vote on, share and copy
 * them. onCreate takes the post from the intent and gets the loader, the comment list and the
 * pending drafts back from a RetainedFragment. The CommentLoader reports through onLoaded or
 * onError, which replace or keep `items` and repaint the adapter; the adapter reads `items`
 * directly. reply() puts a draft into `items` and hands it to InternetPostService, and a
 * CommentDraftEvent from the bus later swaps that draft for the posted comment or removes it.
 * Tapping a row selects it and opens a support action mode, whose callback acts on the adapter's
 * selected comment and holder.
 */
package ru.rennorio.pikabuclient.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import javax.inject.Inject;

import org.json.JSONException;

import timber.log.Timber;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.CommentDraftEvent;
import ru.rennorio.pikabuclient.data.api.ApiUtils;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.model.CommentItem;
import ru.rennorio.pikabuclient.data.api.model.ImageUrl;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.api.model.VoteState;
import ru.rennorio.pikabuclient.data.cache.DatabaseHelper;
import ru.rennorio.pikabuclient.data.comments.CommentLoader;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.ui.fragments.RetainedFragment;
import ru.rennorio.pikabuclient.util.AndroidUtils;
import ru.rennorio.pikabuclient.util.TextViewUtils;
import ru.rennorio.pikabuclient.util.ThemeColors;
import ru.rennorio.pikabuclient.services.InternetPostService;
import ru.rennorio.pikabuclient.ui.controls.ClickableLinksTextView;

/**
 * The loader calls back into this activity through onLoaded and onError.
 */
public class CommentsActivity extends BaseActivity implements CommentLoader.Listener
{
	/**
	 * Extra key made from the package name plus a suffix; onCreate reads a parcelable PostItem
	 * under it.
	 */
	public static final String INTENT_POST = CommentsActivity.class.getPackage().getName() + ".INTENT_POST";
	private static final String STATE_EMPTY_MESSAGE = "STATE_EMPTY_MESSAGE";
	private static final String STATE_RESPONSE_TO_COMMENT = "STATE_RESPONSE_TO_COMMENT";
	/**
	 * Keys for values kept in the RetainedFragment across recreation, as opposed to the Bundle
	 * keys above.
	 */
	private static final String RETAIN_VALUE_TASK = "RETAIN_VALUE_TASK";
	private static final String RETAIN_VALUE_ITEMS = "RETAIN_VALUE_ITEMS";
	private static final String RETAIN_PENDING_COMMENTS = "RETAIN_PENDING_COMMENTS";
	@BindView(R.id.toolbar) Toolbar mToolbar;
	@BindView(R.id.recycler_view) RecyclerView mRecyclerView;
	@BindView(R.id.rootCoordinatorLayout) CoordinatorLayout mRootLayout;
	@BindView(R.id.appbar) AppBarLayout mAppBar;
	@BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout mSwipeRefreshLayout;
	@BindView(android.R.id.empty) TextView mEmptyViewTextView;
	@BindView(R.id.toolbar_title) TextView mToolbarTitle;
	@BindView(R.id.toolbar_subtitle) TextView mToolbarSubtitle;
	@BindView(R.id.etCommentField) EditText mCommentFieldEditText;
	@BindView(R.id.response_container) View mResponseContainer;

	@BindView(R.id.respondeToLayout) View responseToContainer;
	@BindView(R.id.tvResponseTo) TextView responseToTextView;

	private CommentsListAdapter adapter;
	private CommentLoader loader;
	private RetainedFragment retainedFragment;
	/**
	 * Bound to the main looper so vote failure handling can post toasts and list refreshes to the
	 * UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private MenuItemIconSwitcher iconSwitcher;
	private List<CommentItem> items;
	private boolean loggedIn = false;
	private PostItem post;
	/**
	 * -1 means no reply target. reply() only treats ids above 0 as a target.
	 */
	private int responseToCommentId = -1;
	/**
	 * The open comment action mode, or null. It is cleared when the mode is destroyed or closed
	 * from a row tap.
	 */
	private android.support.v7.view.ActionMode actionMode;
	private AppSettings settings;
	@Inject PikabuApi api;
	@Inject Bus eventBus;
	@Override protected boolean hasOwnTheme()
	{
		return false;
	}

	@Override protected void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		setTranslucentStatusBar(false);

		setContentView(R.layout.activity_comments);

		try
		{
			// A failed read or a missing post closes the screen before any setup, so the rest of
			// the class can use `post` without null checks.
			post = getIntent().getParcelableExtra(INTENT_POST);

			if(null == post) throw new Exception();
		}
		catch(Exception e)
		{
			finish();
			return;
		}

		settings = AppSettings.getInstance(this);

		// Must run before `api` is read below and before onStart registers `eventBus`.
		MainApplication.getAppComponent().inject(this);

		ButterKnife.bind(this);

		// state restore
		responseToCommentId = (null != savedInstance) ? savedInstance.getInt(STATE_RESPONSE_TO_COMMENT, -1) : -1;

		// using RetainedFragment to restore loader and comment lists
		retainedFragment = RetainedFragment.findOrCreate(getSupportFragmentManager());
		// A new CommentLoader is built as the default on every call. After recreation the retained
		// loader, which may still be loading, is reused, and setListener below points its
		// callbacks at this new instance.
		loader = retainedFragment.get(RETAIN_VALUE_TASK, new CommentLoader(this, post, null));
		items = retainedFragment.get(RETAIN_VALUE_ITEMS, new ArrayList<>());
		// Replaces the list the field was initialised with, so drafts still waiting for the
		// service survive recreation.
		pendingComments = retainedFragment.get(RETAIN_PENDING_COMMENTS, new ArrayList<>());
		loader.setListener(this);

		mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		mToolbar.setNavigationOnClickListener(view -> finish());
		mToolbarTitle.setText(post.getTitle());
		updateSubtitle();

		mToolbar.inflateMenu(R.menu.comments);
		// Swaps the refresh menu item between its icon and a progress layout while loading.
		iconSwitcher = new MenuItemIconSwitcher(mToolbar.getMenu().findItem(R.id.action_refresh), R.drawable.ic_refresh_white_24dp, R.layout.actionbar_indeterminate_progress);
		iconSwitcher.setState(loader.isLoading() ? MenuItemIconSwitcher.IconState.ACTION : MenuItemIconSwitcher.IconState.DEFAULT);

		if(loader.isLoading()) runOnUiThread(() -> iconSwitcher.showActionIcon());

		// Returns true only for the ids it handles, so other menu items fall through to default
		// handling.
		mToolbar.setOnMenuItemClickListener(item -> {
			boolean result = true;

			switch(item.getItemId())
			{
				case android.R.id.home:
					finish();
					break;
				case R.id.action_refresh:
					refresh();
					break;
				default:
					result = false;
					break;
			}

			return result;
		});

		// init comments list view
		adapter = new CommentsListAdapter();
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setAdapter(adapter);

		mSwipeRefreshLayout.setColorSchemeResources(R.color.android_orange, R.color.android_purple, R.color.android_blue, R.color.android_green);
		mSwipeRefreshLayout.setOnRefreshListener(() -> refresh());

		// On API 11 and later, every layout change of the reply bar pads the list bottom by the
		// bar's height, so the last comments can scroll out from under it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mResponseContainer.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> mRecyclerView.setPadding(0, 0, 0, mResponseContainer.getHeight()));

		loggedIn = api.isLoggedIn();

		if(!loggedIn) mResponseContainer.setVisibility(View.GONE);

		// The saved reply target is restored only if its id is among the restored items.
		if(responseToCommentId != -1)
		{
			for(CommentItem comment : items) if(comment.getId() == responseToCommentId)
			{
				setResponseTo(comment);

				break;
			}
		}
		else
			clearResponseTo();

		// Picks the first view state in order: start loading, loading still running, list content,
		// or a message that is either the loader's error or the empty-list text.
		if(loader.needsLoading())
		{
			loader.load();

			showMessage(getString(R.string.loading));
		}
		else
			if(loader.isLoading()) showMessage(getString(R.string.loading));
			else
				if(!items.isEmpty()) showContent();
				else showMessage((loader.hasError()) ? loader.getErrorMessage() : getString(R.string.str_no_comments));
	}

	/**
	 * The Bundle keeps only the reply target and message text. The loader and both lists go to the
	 * retained fragment because they are live objects.
	 */
	@Override protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putString(STATE_EMPTY_MESSAGE, mEmptyViewTextView.getText().toString());
		outState.putInt(STATE_RESPONSE_TO_COMMENT, responseToCommentId);

		// store loader and lists into fragment
		retainedFragment.put(RETAIN_VALUE_TASK, loader);
		retainedFragment.put(RETAIN_VALUE_ITEMS, items);
		retainedFragment.put(RETAIN_PENDING_COMMENTS, pendingComments);
	}

	@Override protected void onStart()
	{
		super.onStart();

		// Registration lasts only from onStart to onStop, so this instance gets no
		// CommentDraftEvent while it is stopped.
		eventBus.register(this);
	}

	@Override protected void onStop()
	{
		super.onStop();

		eventBus.unregister(this);
	}

	// The loader keeps its listener while the screen is only stopped (an image viewed, the app left),
	// so a refresh then still reaches the list; a recreated screen sets its own in onCreate.
	@Override protected void onDestroy()
	{
		super.onDestroy();

		if(loader != null) loader.clearListener();
	}

	/**
	 * Ignored while a load is running, so a second request is never started. The loading message
	 * replaces the list only when it is empty; otherwise the list stays and only the spinners
	 * show.
	 */
	private void refresh()
	{
		if(!loader.isLoading())
		{
			loader.load();

			if(items.isEmpty()) showMessage(getString(R.string.loading));

			if(iconSwitcher != null) iconSwitcher.showActionIcon();

			mSwipeRefreshLayout.setRefreshing(true);
		}
	}

	/**
	 * The label reads ">>author (id)", for example ">>bob (123)". Locale.US keeps the id in ASCII
	 * digits. The keyboard is shown only if the field actually took focus.
	 */
	private void setResponseTo(CommentItem comment)
	{
		responseToCommentId = comment.getId();

		responseToContainer.setVisibility(View.VISIBLE);
		responseToTextView.setText(String.format(Locale.US, ">>%s (%d)", comment.getAuthor(), comment.getId()));

		if(mCommentFieldEditText != null) if(mCommentFieldEditText.requestFocus())
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.showSoftInput(mCommentFieldEditText, 0);
		}
	}

	private void clearResponseTo()
	{
		responseToCommentId = -1;
		responseToContainer.setVisibility(View.GONE);
	}

	/**
	 * With rows present, the list stays visible and the message appears in a Snackbar. With none,
	 * the list is hidden and the empty-view text shows the message. The text is set in both cases.
	 */
	private void showMessage(String message)
	{
		if(adapter.getItemCount() > 0)
		{
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			mEmptyViewTextView.setVisibility(View.INVISIBLE);

			SnackbarUtils.tintSnackbarText(Snackbar.make(mRecyclerView, message, Snackbar.LENGTH_LONG)).show();
		}
		else
		{
			mSwipeRefreshLayout.setVisibility(View.INVISIBLE);
			mEmptyViewTextView.setVisibility(View.VISIBLE);
		}

		mEmptyViewTextView.setText(message);
	}

	private void showContent()
	{
		mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		mEmptyViewTextView.setVisibility(View.INVISIBLE);
	}

	private void updateSubtitle()
	{
		// The count both picks the plural form and fills the placeholder, so a count of 5 picks
		// the form for 5 and prints 5.
		mToolbarSubtitle.setText(getResources().getQuantityString(R.plurals.quantity_comments, post.getCommentsCount(), post.getCommentsCount()));
	}
	/**
	 * Also called by reply() after sending, to drop the reply label.
	 */
	@OnClick(R.id.eraseResponse) void removeResponseComment()
	{
		responseToCommentId = -1;

		clearResponseTo();
	}
	private List<CommentItem> pendingComments = new ArrayList<>();
	/**
	 * Builds a local draft so the comment shows at once, inserts it where the server result is
	 * expected, and starts the upload. The draft is later matched to the bus event by its id.
	 */
	@OnClick(R.id.reply) public void reply()
	{
		mCommentFieldEditText.clearFocus();

		String text = mCommentFieldEditText.getText() == null ? null : mCommentFieldEditText.getText().toString();

		if(!TextUtils.isEmpty(text))
		{
			CommentItem draft = new CommentItem();

			// The draft id only has to tell this draft apart in `items` until the
			// CommentDraftEvent arrives.
			draft.setId(new Random(System.currentTimeMillis()).nextInt());
			draft.setAuthor(PikabuApi.getInstance(this).getCachedProfile().name);
			// Same GMT+3 zone that bind uses to format times, so the draft reads as just posted.
			draft.setDate(DateTime.now(TimeZone.getTimeZone("GMT+3")));
			draft.setText(text + " (Загрузка...)");
			// A reply goes one level deeper, directly after its target. For example, a target at
			// index 4 with level 1 puts the draft at index 5 with level 2. If the target is not
			// found, the draft is appended with its default level.
			if(responseToCommentId > 0)
			{
				int index = -1;

				for(int i = 0, s = items.size(); i < s; i++) if(items.get(i).getId() == responseToCommentId)
				{
					index = i;

					break;
				}

				if(index != -1) draft.setLevel(items.get(index).getLevel() + 1);

				if(index + 1 < items.size() && index != -1) items.add(index + 1, draft);
				else
					items.add(draft);
			}
			else
			{
				// A top-level comment goes before the first row that is both level 0 and rated 0,
				// or at the end if no such row exists.
				int index = -1;

				for(int i = 0, s = items.size(); i < s; i++)
				{
					CommentItem item = items.get(i);

					if(item.getLevel() == 0 && item.getRating() == 0)
					{
						index = i;

						break;
					}
				}

				if(index == -1) items.add(draft);
				else
					items.add(index, draft);
			}

			pendingComments.add(draft);
			adapter.notifyDataSetChanged();
			// Runs before removeResponseComment below, so the service still receives the reply
			// target id.
			InternetPostService.startPostComment(this, post.getUrl(), post.getId(), text, responseToCommentId, draft);

			removeResponseComment();
			mCommentFieldEditText.setText("");
			Toast.makeText(this, R.string.comment_sending, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Either replaces the draft with the posted comment, keeping the draft's position and level,
	 * or removes the draft and shows the error text.
	 */
	@Subscribe public void onCommentPostEvent(CommentDraftEvent event)
	{
		if(pendingComments.contains(event.comment)) pendingComments.remove(event.comment);

		if(event.hasPostedComment)
		{
			CommentItem comment = event.postedComment.comment;

			// Stamped with the local time in GMT+3, matching the draft's date.
			comment.setDate(DateTime.now(TimeZone.getTimeZone("GMT+3")));
			CommentItem proto = event.comment;
			int index = -1;

			if(event.comment != null)
			{
				for(int i = 0, s = items.size(); i < s; i++) if(items.get(i).getId() == event.comment.getId())
				{
					index = i;
					proto = items.get(i);

					break;
				}
			}

			// If the draft is gone, the posted comment goes before the first row rated 0, which
			// the top-level placement in reply() also aims at.
			if(index == -1)
			{
				for(int i = 0, s = items.size(); i < s; i++) if(items.get(i).getRating() == 0)
				{
					index = i;

					break;
				}
			}
			else
			{
				items.remove(proto);
				comment.setLevel(proto.getLevel());
			}

			// The draft's index can equal the list size after its removal. For example, a draft
			// last at index 9 of 10 leaves 9 rows, so the comment is appended and `index` is set
			// to 9 again.
			if(index != -1 && index < items.size())
			{
				items.add(index, comment);
			}
			else
			{
				items.add(comment);

				index = items.size() - 1;
			}

			if(mRecyclerView != null)mRecyclerView.scrollToPosition(index);
		}
		else
		{
			// On failure, the draft matching the event's comment id is dropped.
			SnackbarUtils.tintSnackbarText(Snackbar.make(mRecyclerView, event.text, Snackbar.LENGTH_LONG)).show();

			if(event.comment != null) for(int i = 0, s = items.size(); i < s; i++) if(items.get(i).getId() == event.comment.getId())
			{
				items.remove(i);

				break;
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * With rows already shown, the error goes in a Snackbar and the list stays; otherwise it
	 * becomes the empty-view message.
	 */
	@Override public void onError(String errorMessage)
	{
		if(!items.isEmpty()) SnackbarUtils.tintSnackbarText(Snackbar.make(mRecyclerView, errorMessage, Snackbar.LENGTH_LONG)).show();
		else
			showMessage(errorMessage);

		if(null != iconSwitcher) iconSwitcher.showDefaultIcon();

		mSwipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * `items` now refers to the loader's list. The adapter reads the field, and
	 * onSaveInstanceState retains this new reference.
	 */
	@Override public void onLoaded(List<CommentItem> newComments, long mark)
	{
		items = newComments;

		// The subtitle count comes from the loaded list size, not the server value.
		post.setCommentsCount(items.size());

		if(items.isEmpty()) showMessage(getString(R.string.str_no_comments));
		else
			showContent();

		adapter.notifyDataSetChanged();

		if(null != iconSwitcher) iconSwitcher.showDefaultIcon();

		mSwipeRefreshLayout.setRefreshing(false);

		updateSubtitle();

		// Non-empty results are cached by post URL with the current time. A JSON failure is only
		// logged and does not affect the shown list.
		if(!items.isEmpty()) try
		{
			DatabaseHelper.getInstance(this).getCommentsTable().saveComments(post.getUrl(), items, new Date(System.currentTimeMillis()));
		}
		catch(JSONException e)
		{
			Timber.e(e, "Comments write fail");
		}
	}

	/**
	 * Reads the activity's `items` field on every call and keeps the tapped comment and holder for
	 * the action mode callback.
	 */
	public class CommentsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		public final String tag = "CommentsListAdapter";
		private final int[] levelColors;
		private final int authorColor, superAuthorColor, adminColor;
		private final float leftPadding, imagePadding, imageWidth, imageHeight;
		private LayoutInflater inflater;
		private CommentItem selectedComment = null;
		private CommentsRecyclerItemViewHolder selectedHolder = null;
		private String currentUsername;
		private RelativeTimeFormatter mTimeFormatter;

		public CommentsListAdapter()
		{
			inflater = LayoutInflater.from(CommentsActivity.this);
			PikabuApi api = PikabuApi.getInstance(CommentsActivity.this);

			// The name is lowercased for the case-insensitive author check in bind. Any failure
			// leaves it null, which never matches an author.
			if(loggedIn) try
			{
				currentUsername = api.getCachedProfile().name.toLowerCase();
			}
			catch(Exception e)
			{
				currentUsername = null;
			}
			mTimeFormatter = new RelativeTimeFormatter(CommentsActivity.this);
			// Five bar colours for nesting depth, chosen by level modulo 5.
			levelColors = new int[5];
			levelColors[0] = ContextCompat.getColor(CommentsActivity.this, R.color.md_blue_500);
			levelColors[1] = ContextCompat.getColor(CommentsActivity.this, R.color.md_green_500);
			levelColors[2] = ContextCompat.getColor(CommentsActivity.this, R.color.md_purple_500);
			levelColors[3] = ContextCompat.getColor(CommentsActivity.this, R.color.md_orange_500);
			levelColors[4] = ContextCompat.getColor(CommentsActivity.this, R.color.md_red_500);
			authorColor = ThemeColors.getColor(CommentsActivity.this, R.attr.colorCommentAuthorText, Color.BLUE);
			superAuthorColor = ThemeColors.getColor(CommentsActivity.this, R.attr.colorCommentSuperAuthorText, Color.GREEN);
			adminColor = ContextCompat.getColor(CommentsActivity.this, R.color.md_red_700);
			leftPadding = getResources().getDimension(R.dimen.comment_item_left_padding);
			imagePadding = getResources().getDimension(R.dimen.comment_item_image_padding);
			imageWidth = getResources().getDimension(R.dimen.comment_item_image_width);
			imageHeight = getResources().getDimension(R.dimen.comment_item_image_height);
		}

		@Override public int getItemCount()
		{
			return (null == items) ? 0 : items.size();
		}

		public CommentItem getItem(int position)
		{
			return items.get(position);
		}

		@Override public long getItemId(int position)
		{
			return items.get(position).getId();
		}

		/**
		 * The view type is the comment's image count, so a holder is reused only for comments with
		 * the same number of image slots. For example, a comment with 2 images gets a holder built
		 * with 2 slots.
		 */
		@Override public int getItemViewType(int position)
		{
			return getItem(position).getImages().size();
		}

		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
		{
			return new CommentsRecyclerItemViewHolder(inflater.inflate(R.layout.item_comment, viewGroup, false), viewType);
		}

		@Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
		{
			((CommentsRecyclerItemViewHolder)viewHolder).bind(getItem(position));
		}

		public CommentItem getSelectedComment()
		{
			return selectedComment;
		}

		public CommentsRecyclerItemViewHolder getSelectedHolder()
		{
			return selectedHolder;
		}

		public void clearSelection()
		{
			selectedComment = null;
			selectedHolder = null;
		}

		public class CommentsRecyclerItemViewHolder extends RecyclerView.ViewHolder
		{
			@BindView(R.id.tvComment) ClickableLinksTextView mComment;
			@BindView(R.id.tvAuthor) TextView tvAuthor;
			@BindView(R.id.tvTime) TextView tvTime;
			@BindView(R.id.tvPoints) TextView tvPoints;
			@BindView(R.id.colorView) View mColorView;
			@BindView(R.id.paddingView) View mPaddingView;
			@BindView(R.id.commentMainContainer) LinearLayout mCommentsMainLayout;
			@BindView(R.id.commentContainer) LinearLayout mContainer;
			@BindView(R.id.commentContentContainer) LinearLayout mCommentsContainer;
			private CommentItem comment;
			ImageView[] imageViews, gifOverlays;
			/**
			 * Each slot is a RelativeLayout of the image size with the image centred and a GIF
			 * badge a third of the width and height on top. Slots are appended to the content
			 * container.
			 */
			public CommentsRecyclerItemViewHolder(View itemView, int viewType)
			{
				super(itemView);
				ButterKnife.bind(this, itemView);
				mComment.setMovementMethod(LinkMovementMethod.getInstance());
				// one image slot per attached image, view type is the image count
				imageViews = new ImageView[viewType];
				gifOverlays = new ImageView[viewType];

				for(int i = 0; i < viewType; i++)
				{
					ImageView imageView = new ImageView(itemView.getContext());
					RelativeLayout layout = new RelativeLayout(itemView.getContext());
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Math.round(imageWidth), Math.round(imageHeight));

					layout.setLayoutParams(layoutParams);
					layout.setPadding(Math.round(imagePadding), 0, 0, Math.round(imagePadding));

					RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(Math.round(imageWidth), Math.round(imageHeight));
					imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					imageView.setLayoutParams(imageLayoutParams);
					layout.addView(imageView);
					ImageView overlay = new ImageView(CommentsActivity.this);
					overlay.setImageResource(R.drawable.ic_notify_gif);
					overlay.setScaleType(ImageView.ScaleType.FIT_XY);
					RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(Math.round(imageWidth / 3),
					Math.round(imageHeight / 3));
					overlayLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					overlay.setLayoutParams(overlayLayoutParams);
					layout.addView(overlay);
					mCommentsContainer.addView(layout);
					imageViews[i] = imageView;
					gifOverlays[i] = overlay;
				}
			}
			/**
			 * Tapping the comment whose mode is open closes that mode. Tapping any other comment
			 * closes the open mode, selects this row and opens a new mode. The full repaint
			 * updates the selected background.
			 */
			private View.OnClickListener clickListener = new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					if(selectedComment == comment && actionMode != null)
					{
						actionMode.finish();

						actionMode = null;
					}
					else
					{
						if(actionMode != null)
						{
							actionMode.finish();

							actionMode = null;
						}

						selectedComment = comment;
						selectedHolder = CommentsRecyclerItemViewHolder.this;
						actionMode = CommentsActivity.this.startSupportActionMode(actionModeCallback);
					}

					CommentsListAdapter.this.notifyDataSetChanged();
				}
			};

			/**
			 * Resets every view of a reused holder, including click listeners that
			 * enableTextSelection removes.
			 */
			public void bind(CommentItem commentItem)
			{
				comment = commentItem;
				mComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getCommentTextSize());
				mContainer.setOnClickListener(clickListener);
				mComment.setOnClickListener(clickListener);
				mComment.setOnLongClickListener(view -> {
					enableTextSelection();

					return true;
				});
				updateVoteState(comment);
				mCommentsMainLayout.setBackgroundColor(ThemeColors.getColor(CommentsActivity.this, (selectedComment == comment) ? R.attr.ColorCommentSelectedBackground : R.attr.ColorCommentBackground, Color.WHITE));
				mComment.setText(commentItem.getText());
				tvAuthor.setText(commentItem.getAuthor());
				String author = commentItem.getAuthor().toLowerCase();

				// The post author's colour wins over the current user's colour, so a user
				// commenting on their own post gets the post author colour.
				if(author.equals(post.getAuthorName().toLowerCase())) tvAuthor.setTextColor(superAuthorColor);
				else
					if(author.equals(currentUsername)) tvAuthor.setTextColor(adminColor);
					else
						tvAuthor.setTextColor(authorColor);
				// Formats the time in the same GMT+3 zone used when comments are stamped.
				tvTime.setText(mTimeFormatter.format(comment.getDate(), TimeZone.getTimeZone("GMT+3")));
				int level = commentItem.getLevel();

				// Level 0 gets no indent and no colour bar. Level n gets an indent of leftPadding
				// × (n − 1) and colour n % 5. For example, level 1 gets no indent and the second
				// colour; level 6 gets 5 paddings and also the second colour.
				if(level == 0)
				{
					mPaddingView.setLayoutParams(new LinearLayout.LayoutParams(0, mPaddingView.getHeight()));
					mColorView.setVisibility(View.GONE);
				}
				else
				{
					mPaddingView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(leftPadding * (level - 1)), mPaddingView.getHeight()));
					mColorView.setBackgroundColor(levelColors[level % levelColors.length]);
					mColorView.setVisibility(View.VISIBLE);
				}
				// The image count equals the view type, so the slot arrays always cover these
				// indices.
				for(int i = 0; i < comment.getImages().size(); i++)
				{
					ImageUrl image = comment.getImages().get(i);

					gifOverlays[i].setVisibility(image.isGif() ? View.VISIBLE : View.INVISIBLE);

					// Only non-GIF images with a preview are loaded; the others get a plain grey
					// fill, and GIFs show the badge.
					if(image.hasPreview() && !image.isGif())
					{
						Glide.with(CommentsActivity.this).load(image.getPreviewUrl()).centerCrop().placeholder(new ColorDrawable(ResourcesCompat.getColor(getResources(), R
						.color.md_grey_500, getTheme()))).error(R.drawable.no_image_placeholder).into(imageViews[i]);
					}
					else
					{
						imageViews[i].setImageDrawable(new ColorDrawable(ResourcesCompat.getColor(getResources(), R.color.md_grey_500, getTheme())));
					}

					// Opens the image viewer, passing the full image URL under both extras.
					imageViews[i].setOnClickListener(view -> {
						Intent intent = new Intent(CommentsActivity.this, ImageBrowsingActivity.class);

						intent.putExtra("INTENT_IMAGE_ITEM", image.getUrl());
						intent.putExtra("INTENT_IMAGE_WEB_URL", image.getUrl());
						CommentsActivity.this.startActivity(intent);
					});
				}

				mComment.requestLayout();
				mComment.invalidate();
			}
			/**
			 * If the text can be selected, tap and long-press are removed so selecting text does
			 * not open the comment mode. Otherwise the whole comment is copied to the clipboard
			 * and a toast confirms it.
			 */
			@TargetApi(Build.VERSION_CODES.HONEYCOMB) public void enableTextSelection()
			{
				mComment.setSelectable(true);

				if(TextViewUtils.isTextSelectable(mComment))
				{
					mComment.setOnClickListener(null);
					mComment.setOnLongClickListener(null);
					mComment.requestTextFocus();
					mComment.setCustomSelectionActionModeCallback(new ActionMode.Callback()
					{
						@Override public boolean onCreateActionMode(ActionMode mode, Menu menu)
						{
							return true;
						}

						@Override public boolean onPrepareActionMode(ActionMode mode, Menu menu)
						{
							return true;
						}

						@Override public boolean onActionItemClicked(ActionMode mode, MenuItem item)
						{
							return false;
						}

						@Override public void onDestroyActionMode(ActionMode mode)
						{
							// Posted so selection is turned off and bind restores the listeners
							// after the text action mode has fully closed.
							CommentsRecyclerItemViewHolder.this.mComment.post(() -> {
								CommentsRecyclerItemViewHolder.this.mComment.setSelectable(false);
								bind(comment);
							});
						}
					});
				}
				else
				{
					AndroidUtils.copyToClipboard(mComment.getContext(), comment.getText().toString());
					AndroidUtils.showToast(mComment.getContext(), mComment.getContext().getString(R.string.text_copied));
				}
			}

			private void updateVoteState(CommentItem item)
			{
				boolean logged = loggedIn;

				if(item.isRatingVisible())
				{
					// Positive ratings get a plus sign and green, negative ones red, and zero
					// gray. For example, 3 shows "+3" in green and -2 shows "-2" in red. A hidden
					// rating shows empty text.
					tvPoints.setText(item.getRating() > 0 ? "+" + String.valueOf(item.getRating()) : String.valueOf(item.getRating()));

					if(item.getRating() > 0) tvPoints.setTextColor(ContextCompat.getColor(tvPoints.getContext(), R.color.points_green));
					else
						if(item.getRating() < 0) tvPoints.setTextColor(ContextCompat.getColor(tvPoints.getContext(), R.color.points_red));
						else
						{
							tvPoints.setTextColor(ContextCompat.getColor(tvPoints.getContext(), R.color.points_gray));
						}
				}
				else
				{
					tvPoints.setText("");
				}

				// Only Enabled and Disabled are reset from the login state; VotedUp and VotedDown
				// are kept.
				if(comment.getVoteState() == VoteState.Disabled || comment.getVoteState() == VoteState.Enabled)
				{
					comment.setVoteState(logged ? VoteState.Enabled : VoteState.Disabled);
				}
			}
		}
	}

	/**
	 * Runs the action mode opened by a row tap and reads the adapter's selected comment and
	 * holder.
	 */
	private android.support.v7.view.ActionMode.Callback actionModeCallback = new android.support.v7.view.ActionMode.Callback()
	{
		@Override public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu)
		{
			CommentsActivity activity = CommentsActivity.this;
			CommentItem comment = adapter.getSelectedComment();
			MenuInflater inflater = mode.getMenuInflater();

			// Both menus are inflated into one action bar.
			inflater.inflate(R.menu.comments_context_menu, menu);
			inflater.inflate(R.menu.comment_share_popup, menu);

			final int votedColor = ThemeColors.getColor(activity, R.attr.ColorPostIconVoted, Color.GREEN);
			final int votedDownColor = ThemeColors.getColor(activity, R.attr.ColorPostIconVotedDown, Color.RED);

			MenuItem voteUpItem = menu.findItem(R.id.action_vote_up);
			MenuItem voteDownItem = menu.findItem(R.id.action_vote_down);
			MenuItem responseItem = menu.findItem(R.id.action_response);

			if(loggedIn)
			{
				switch(comment.getVoteState())
				{
					case VotedDown:
						// LightingColorFilter(0, c) multiplies each RGB channel by zero and adds
						// c, so the icon becomes solid c with its alpha kept. White marks no vote.
						voteUpItem.getIcon().setColorFilter(new LightingColorFilter(0, Color.WHITE));
						voteDownItem.getIcon().setColorFilter(new LightingColorFilter(0, votedDownColor));

						break;
					case VotedUp:
						voteUpItem.getIcon().setColorFilter(new LightingColorFilter(0, votedColor));
						voteDownItem.getIcon().setColorFilter(new LightingColorFilter(0, Color.WHITE));

						break;
					default:
						voteUpItem.getIcon().setColorFilter(new LightingColorFilter(0, Color.WHITE));
						voteDownItem.getIcon().setColorFilter(new LightingColorFilter(0, Color.WHITE));

						break;
				}

				responseItem.getIcon().setColorFilter(new LightingColorFilter(0, Color.WHITE));
			}
			else
			{
				// When logged out, vote and reply items are hidden and only the share and copy
				// items remain.
				voteUpItem.setVisible(false);
				voteDownItem.setVisible(false);
				responseItem.setVisible(false);
			}

			return true;
		}

		@Override public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu)
		{
			// Returning false tells the mode that the menu was not changed.
			applyColor(ThemeColors.getColor(CommentsActivity.this, R.attr.colorActionMenuStatusBarColor, Color.BLACK));

			return false;
		}

		// Restores the status bar colour and clears the selection so no row stays highlighted.
		@Override public void onDestroyActionMode(android.support.v7.view.ActionMode destroyedMode)
		{
			applyColor(ThemeColors.getColor(CommentsActivity.this, R.attr.colorPrimaryDark, Color.BLACK));

			actionMode = null;

			if(null != adapter)
			{
				adapter.clearSelection();
				adapter.notifyDataSetChanged();
			}
		}

		@Override public boolean onActionItemClicked(android.support.v7.view.ActionMode actionMode, MenuItem item)
		{
			boolean result = false;
			final CommentItem comment = adapter.getSelectedComment();
			final CommentsListAdapter.CommentsRecyclerItemViewHolder holder = adapter.getSelectedHolder();

			// With nothing selected, the click is consumed and nothing else runs.
			if(null == comment || null == holder) result = true;
			else
			{
				PikabuApi.VoteType voteType = null;

				switch(item.getItemId())
				{
					case R.id.action_response:
					{
						setResponseTo(comment);
					}

					break;

					case R.id.action_vote_up:
					{
						// Vote up: Enabled sends GOOD, and VotedDown sends NEUTRAL to undo the
						// down vote. VotedUp and any other state send nothing.
						switch(comment.getVoteState())
						{
							case Enabled:
								voteType = PikabuApi.VoteType.GOOD;
								break;
							case VotedDown:
								voteType = PikabuApi.VoteType.NEUTRAL;
								break;
							default:
							case VotedUp:
								break;
						}

						if(voteType != null)
						{
							// The pending vote is shown before the request. Only a failure changes
							// it back, through resetPendingVote.
							comment.getPendingVote().voteUp();

							api.voteCommentAsync(comment.getPostId(), comment.getId(), voteType).subscribe(b -> {}, e -> {
								showFailToast(R.string.fail_to_vote);
								resetPendingVote(comment);
							});
						}
					}

					break;

					case R.id.action_vote_down:
					{
						// Vote down: Enabled sends BAD, and VotedUp sends NEUTRAL. VotedDown and
						// Disabled send nothing.
						switch(comment.getVoteState())
						{
							case Disabled:
								voteType = null;
								break;
							case VotedDown:
								break;
							case VotedUp:
								voteType = PikabuApi.VoteType.NEUTRAL;
								break;
							case Enabled:
								voteType = PikabuApi.VoteType.BAD;
								break;
						}

						if(voteType != null)
						{
							comment.getPendingVote().voteDown();

							api.voteCommentAsync(comment.getPostId(), comment.getId(), voteType).subscribe(b -> {}, e -> {
								showFailToast(R.string.fail_to_vote);
								resetPendingVote(comment);
							});
						}
					}

					break;


					case R.id.action_share_link:
					{
						startActivity(ShareCompat.IntentBuilder.from(CommentsActivity.this)//
						.setChooserTitle((CharSequence)getString(R.string.share_via)).setType("text/plain")//
						.setText(ApiUtils.commentUrl(comment.getPostUrl(), comment.getId()).toString()).createChooserIntent());
					}

					break;


					case R.id.action_copy_link:
					{
						String text = ApiUtils.commentUrl(comment.getPostUrl(), comment.getId()).toString();

						AndroidUtils.copyToClipboard(CommentsActivity.this, text);
						Toast.makeText(CommentsActivity.this, String.format("%s %s", getString(R.string.link_copied), text), Toast.LENGTH_SHORT).show();
					}

					break;


					case R.id.action_copy_text:
					{
						// Delayed so it runs after this method has cleared the selection and
						// finished the action mode.
						CommentsActivity.this.mToolbar.postDelayed(() -> holder.enableTextSelection(), 300);
					}

					break;

					default:
						break;
				}

				// Every handled item ends the mode. `this.actionMode` names the field, because the
				// parameter shadows it.
				adapter.clearSelection();
				adapter.notifyDataSetChanged();
				CommentsActivity.this.actionMode.finish();
			}

			return result;
		}

		// Posted to the main-thread handler, so the rollback and repaint run on the UI thread
		// whichever thread reports the error.
		private void resetPendingVote(CommentItem comment)
		{
			handler.post(() -> {
				comment.getPendingVote().rollback();
				adapter.notifyDataSetChanged();
			});
		}

		private void showFailToast(int resId)
		{
			showToastAsync(getString(resId));
		}

		// Posted through the main handler for the same reason, since it is called from request
		// error callbacks.
		private void showToastAsync(final String text)
		{
			handler.post(() -> Toast.makeText(CommentsActivity.this, text, Toast.LENGTH_SHORT).show());
		}
	};
}
