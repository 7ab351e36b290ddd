/*
 * Binds a post's vote up, vote down and favorite buttons and its points label to the post model
 * and the API. The activity and views are held weakly, and handlers return early when the
 * references they check are gone. A vote click or a favorite removal changes the post first,
 * redraws through updateViews, then calls the API. A failed call puts the change back, redraws and
 * shows a toast. Adding a favorite is handed to a dialog, and onFavoriteEvent applies bus results
 * for this post.
 */
package ru.rennorio.pikabuclient.votes;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.FavoriteEvent;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.api.model.VoteState;
import ru.rennorio.pikabuclient.ui.controls.TriStateImageButton;
import ru.rennorio.pikabuclient.ui.dialogs.FavoriteCategoriesDialog;

public class PostVoteController {

    /**
     * Weak references do not keep the activity or the views from being garbage collected.
     */
    private final WeakReference<AppCompatActivity> activityRef;

    private final WeakReference<TriStateImageButton> voteUpButtonRef;
    private final WeakReference<TriStateImageButton> voteDownButtonRef;
    private final WeakReference<TextView> pointsRef;
    private final WeakReference<TriStateImageButton> favoriteButtonRef;

    private final PostItem post;
    private final PikabuApi api;

    /**
     * Both public constructors look up the same four ids, one in a panel view and one in a window,
     * and delegate here.
     */
    public PostVoteController(AppCompatActivity activity, PostItem post, View votePanel) {
        this(activity, post,
                votePanel.findViewById(R.id.btnVoteUp),
                votePanel.findViewById(R.id.btnVoteDown),
                votePanel.findViewById(R.id.btnStar),
                votePanel.findViewById(R.id.tbPointsCount)
        );
    }

    public PostVoteController(AppCompatActivity activity, PostItem post, Window window) {
        this(activity, post,
                window.findViewById(R.id.btnVoteUp),
                window.findViewById(R.id.btnVoteDown),
                window.findViewById(R.id.btnStar),
                window.findViewById(R.id.tbPointsCount)
        );
    }

    private PostVoteController(AppCompatActivity activity, PostItem post, TriStateImageButton voteUp, TriStateImageButton voteDown,
                               TriStateImageButton favorite, TextView points) {
        this.post = post;

        activityRef = new WeakReference<>(activity);

        voteUpButtonRef = new WeakReference<>(voteUp);
        voteDownButtonRef = new WeakReference<>(voteDown);
        pointsRef = new WeakReference<>(points);
        favoriteButtonRef = new WeakReference<>(favorite);

        // activityRef.get() is still non-null here, because the activity parameter holds it
        // strongly.
        api = PikabuApi.getInstance(activityRef.get());

        // All three buttons must exist in the layout, because listeners are set before any null
        // check.
        favorite.setOnClickListener((v) -> onFavoriteClick());
        voteUp.setOnClickListener((v) -> onVoteUpClick());
        voteDown.setOnClickListener((v) -> onVoteDownClick());

        updateViews();
    }

    private void updateViews() {
        final TriStateImageButton upButton = voteUpButtonRef.get();
        final TriStateImageButton downButton = voteDownButtonRef.get();
        final TriStateImageButton favoriteButton = favoriteButtonRef.get();
        final TextView points = pointsRef.get();

        // If any of the four views is gone, nothing is redrawn.
        if (upButton != null && downButton != null && points != null && favoriteButton != null) {
            // Shows " · " when the post has no points.
            points.setText(post.hasPoints() ? String.valueOf(post.getPoints()) : " · ");

            if (api.isLoggedIn()) {
                if (post.isFavorite()) {
                    favoriteButton.setStateChecked();
                } else {
                    favoriteButton.setStateNormal();
                }
            } else {
                favoriteButton.setStateDisabled();
            }

            // Only the neutral states follow the login status; VotedUp and VotedDown are kept even
            // when logged out.
            if (post.getVoteState() == VoteState.Disabled || post.getVoteState() == VoteState.Enabled) {
                post.setVoteState(api.isLoggedIn() ? VoteState.Enabled : VoteState.Disabled);
            }

            switch (post.getVoteState()) {
                case Disabled:
                    upButton.setStateDisabled();
                    downButton.setStateDisabled();
                    break;

                case Enabled:
                    upButton.setStateNormal();
                    downButton.setStateNormal();
                    break;

                case VotedUp:
                    upButton.setStateChecked();
                    downButton.setStateNormal();
                    break;

                case VotedDown:
                    upButton.setStateNormal();
                    downButton.setStateChecked();
                    break;

                default:
                    break;
            }
        }
    }

    private void onFavoriteClick() {
        final View vFavoriteButton = favoriteButtonRef.get();
        final AppCompatActivity activity = activityRef.get();

        if (vFavoriteButton != null && activity != null) {
            if (api.isLoggedIn()) {
                if (!post.isFavorite()) {
                    // Adding is left to the dialog; the flag is not changed here.
                    FavoriteCategoriesDialog.show(activity.getSupportFragmentManager(), post.getId());
                } else {
                    // Removal is optimistic: the flag is cleared and shown before the server
                    // replies. On success other screens are told; on error it is set back, redrawn
                    // and a toast is shown.
                    post.setFavorite(false);

                    // On success, a FavoriteEvent with success true is posted to the app bus.
                    api.removeSavedPost(post.getId()).subscribe(response -> MainApplication.getAppComponent().getBus().post(
                            new FavoriteEvent(post.getId(), false, FavoriteEvent.FavoriteAction.RemoveFromFavorite, true)), throwable -> {
                        post.setFavorite(true);

                        updateViews();
                        timber.log.Timber.w(throwable, "Cannot delete post");

                        showToastResource(R.string.str_fav_cant_remove);
                    });
                }

                // Redraws at once; after the optimistic removal the star shows as unchecked.
                updateViews();
            } else {
                // A user who is not logged in only gets a toast.
                showToastResource(R.string.must_be_logined);
            }
        }
    }

    private void onVoteUpClick() {
        // The down button's reference serves as the liveness check for the up handler too.
        final View view = voteDownButtonRef.get();

        if (view != null) {
            PikabuApi.VoteType voteType = null;

            // Enabled sends GOOD. VotedDown sends NEUTRAL, cancelling the downvote. VotedUp sends
            // nothing. Disabled shows a login toast and sends nothing.
            switch (post.getVoteState()) {
                case Enabled:
                    voteType = PikabuApi.VoteType.GOOD;
                    break;

                case VotedUp:
                    break;

                case VotedDown:
                    voteType = PikabuApi.VoteType.NEUTRAL;
                    break;

                case Disabled:
                    showToastResource(R.string.must_be_logined);
                    break;
            }

            if (voteType != null) {
                // The local vote changes and is redrawn before the request, so the buttons react
                // at once.
                post.getVoting().voteUp();

                updateViews();

                // observeOn delivers results on the main thread so the error handler can touch
                // views; subscribeOn runs the request on the io scheduler wherever it sits in the
                // chain. Success is ignored.
                api.votePost(post.getId(), voteType).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                        .subscribe((response) -> {}, error -> {
                            showToastResource(R.string.fail_to_vote);
                            revertVote();
                        }
                );
            }
        }
    }

    private void onVoteDownClick() {
        final View view = voteDownButtonRef.get();

        if (view != null) {
            PikabuApi.VoteType voteType = null;

            // Enabled sends BAD. VotedUp sends NEUTRAL, cancelling the upvote. VotedDown sends
            // nothing. Disabled shows a login toast.
            switch (post.getVoteState()) {
                case Enabled:
                    voteType = PikabuApi.VoteType.BAD;
                    break;

                case VotedUp:
                    voteType = PikabuApi.VoteType.NEUTRAL;
                    break;

                case VotedDown:
                    break;

                case Disabled:
                    showToastResource(R.string.must_be_logined);
                    break;
            }

            if (voteType != null) {
                // The local change and redraw happen before the request, as with the up vote.
                post.getVoting().voteDown();

                updateViews();

                api.votePost(post.getId(), voteType).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                        .subscribe(
                                (response) -> {},
                                error -> {
                                    showToastResource(R.string.fail_to_vote);
                                    revertVote();
                                }
                        );
            }
        }
    }

    private void revertVote() {
        // Asks the voting object to roll back, then redraws the buttons and points from the post.
        post.getVoting().rollback();
        updateViews();
    }

    private void showToast(String text) {
        // Toasts use the up button's context; nothing is shown once that view is gone.
        final View view = voteUpButtonRef.get();

        if (view != null) {
            Toast.makeText(view.getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    private void showToastResource(int id) {
        final View view = voteUpButtonRef.get();

        if (view != null) {
            // The string is resolved through the same view, so the toast is skipped once it is
            // gone.
            showToast(view.getContext().getString(id));
        }
    }

    /**
     * Events for other posts are ignored. Only a successful event changes the favorite flag. A
     * failed one shows a toast and leaves local state as it was.
     */
    public void onFavoriteEvent(FavoriteEvent event) {
        if (event.postId != post.getId()) {
            return;
        }
        if (!event.success) {
            switch (event.action) {
                case AddToFavorite:
                    showToastResource(R.string.str_fav_cant_add);
                    break;

                case RemoveFromFavorite:
                    showToastResource(R.string.str_fav_cant_remove);
                    break;
            }
        } else {
            // Taking the flag from the event also confirms an optimistic removal that already set
            // it to false.
            post.setFavorite(event.favorite);
            updateViews();
        }
    }
}
