/*
 * Posts a comment reply through PikabuApi on the service's worker thread and reports the outcome
 * as a CommentDraftEvent on the bus from the main thread. startPostComment packs the URL, post id,
 * text, parent comment id and a temporary CommentItem into an intent. postComment sends the
 * request, and each result event carries that temporary comment back, along with either the
 * created IndexedComment on success or an error string chosen by exception type on failure.
 */
package ru.rennorio.pikabuclient.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

import javax.inject.Inject;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.CommentDraftEvent;
import ru.rennorio.pikabuclient.data.api.IndexedComment;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.exception.CodedApiException;
import ru.rennorio.pikabuclient.data.api.exception.MessageException;
import ru.rennorio.pikabuclient.data.api.exception.SimpleApiException;
import ru.rennorio.pikabuclient.data.api.model.CommentItem;

public class InternetPostService extends IntentService {
	/**
	 * Main-looper handler used by publishResult, so that bus events leave the worker thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	@Inject Bus bus;

	public InternetPostService() {
		super("InternetPostService");
		// Injection in the constructor sets bus before any intent is handled.
		MainApplication.getAppComponent().inject(this);
	}

	public static void startPostComment(Context context, String commentUrl, int postId, String text, int responseCommentId, CommentItem temporaryComment) {
		Intent intent = new Intent(context, InternetPostService.class);
		intent.setAction(ACTION_POST_COMMENT);
		// Re-targets the intent at the same class through the application context.
		intent.setClass(context.getApplicationContext(), InternetPostService.class);
		intent.putExtra(EXTRA_URL, commentUrl);
		intent.putExtra(EXTRA_POST_ID, postId);
		intent.putExtra(EXTRA_TEXT, text);
		intent.putExtra(EXTRA_RESPONSE_COMMENT_ID, responseCommentId);
		// The temporary comment travels as a Parcelable extra and is read back with
		// getParcelableExtra.
		intent.putExtra(EXTRA_TEMP_COMMENT, temporaryComment);
		// Запустите старт службы как обычно.
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_POST_COMMENT.equals(action)) {
				final String url = intent.getStringExtra(EXTRA_URL);
				// A missing post id becomes -1, which postComment turns into an error event
				// without making a request.
				final int postId = intent.getIntExtra(EXTRA_POST_ID, -1);
				final String text = intent.getStringExtra(EXTRA_TEXT);
				// A missing parent id becomes -1; postComment sends any negative id as 0.
				final int threadCommentId = intent.getIntExtra(EXTRA_RESPONSE_COMMENT_ID, -1);
				final CommentItem tempComment = intent.getParcelableExtra(EXTRA_TEMP_COMMENT);
				postComment(url, postId, text, threadCommentId, tempComment);
			} else if (ACTION_BAZ.equals(action)) {
				final String param1 = intent.getStringExtra(EXTRA_URL);
				final String param2 = intent.getStringExtra(EXTRA_POST_ID);
				handleBaz(param1, param2);
			}
		}
	}

	private static final String ACTION_POST_COMMENT = "ru.rennorio.pikabuclient.services.action.ACTION_POST_COMMENT";
	private static final String ACTION_BAZ = "ru.rennorio.pikabuclient.services.action.BAZ";

	private static final String EXTRA_URL = "ru.rennorio.pikabuclient.services.extra.EXTRA_URL";
	private static final String EXTRA_POST_ID = "ru.rennorio.pikabuclient.services.extra.EXTRA_POST_ID";
	private static final String EXTRA_TEXT = "ru.rennorio.pikabuclient.services.extra.EXTRA_TEXT";
	private static final String EXTRA_RESPONSE_COMMENT_ID = "ru.rennorio.pikabuclient.services.extra.EXTRA_RESPONSE_COMMENT_ID";
	private static final String EXTRA_TEMP_COMMENT = "ru.rennorio.pikabuclient.services.extra.EXTRA_TEMP_COMMENT";

	private void postComment(String url, int postId, String text, int threadCommentId, CommentItem tempComment) {
		// Without a post id no request is made, and the error event is sent right away.
		if (postId == -1) {
			publishResult(new CommentDraftEvent(getString(R.string.str_unexpected_error), tempComment));
			return;
		}
		try {
			// Example: a threadCommentId of -1 is sent as 0, and 57 is sent as 57. The call
			// returns the created comment directly, which then goes into the success event.
			IndexedComment comment = PikabuApi.getInstance(this).replyComment(url, postId, text, threadCommentId < 0 ? 0 : threadCommentId);
			publishResult(new CommentDraftEvent(comment, tempComment));
		} catch (CodedApiException | SimpleApiException exception) {
			publishResult(new CommentDraftEvent(getString(R.string.str_api_or_network_problem), tempComment));
		} catch (MessageException exception) {
			publishResult(new CommentDraftEvent(getString(R.string.str_network_problem), tempComment));
		} catch (Exception exception) {
			publishResult(new CommentDraftEvent(getString(R.string.str_unexpected_error), tempComment));
		}
	}

	private void publishResult(CommentDraftEvent event) {
		// The event is posted on the main thread; the anonymous Runnable reads the effectively
		// final parameter.
		handler.post(new Runnable() {
			@Override
			public void run() {
				bus.post(event);
			}
		});
	}

	/**
	 * Handle action Baz in the provided background thread with the provided
	 * parameters.
	 */
	private void handleBaz(String param1, String param2) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
