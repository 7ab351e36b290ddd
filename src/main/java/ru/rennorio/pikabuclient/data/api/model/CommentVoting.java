/*
 * Optimistic voting for one comment. A vote changes the comment's vote state at once, and its
 * rating too when the rating is visible, after saving the prior values so rollback can restore
 * them. Only the latest vote is remembered; a second vote overwrites what the first saved.
 */
package ru.rennorio.pikabuclient.data.api.model;

@SuppressWarnings("unused")
final class CommentVoting implements VoteActions {

    private CommentItem comment;
    private VoteState previousVoteState = null;
    private Integer previousPoints = null;

    CommentVoting(CommentItem comment) {
        this.comment = comment;
    }

    public boolean canVote() {
        return comment.getVoteState() != VoteState.Disabled;
    }

    @Override
    public boolean voteUp() {
        // From Enabled this moves to VotedUp; from VotedDown it cancels back to Enabled. Either
        // way a visible rating goes up by one, e.g. VotedDown at 5 becomes Enabled at 6.
        if (!canVote() || comment.getVoteState() == VoteState.VotedUp) return false;

        previousVoteState = comment.getVoteState();
        comment.setVoteState(comment.getVoteState() == VoteState.Enabled ? VoteState.VotedUp : VoteState.Enabled);

        if (comment.isRatingVisible()) {
            previousPoints = comment.getRating();
            comment.setRating(comment.getRating() + 1);
        } else {
            // A null here tells rollback to leave the rating as it is.
            previousPoints = null;
        }
        return true;
    }

    @Override
    public boolean voteDown() {
        if (!canVote() || comment.getVoteState() == VoteState.VotedDown) return false;

        previousVoteState = comment.getVoteState();
        comment.setVoteState(comment.getVoteState() == VoteState.Enabled ? VoteState.VotedDown : VoteState.Enabled);

        if (comment.isRatingVisible()) {
            previousPoints = comment.getRating();
            comment.setRating(comment.getRating() - 1);
        } else {
            previousPoints = null;
        }
        return true;
    }

    @Override
    public boolean rollback() {
        // Restores whatever was saved, then clears it, so a second rollback changes nothing. When
        // voting is disabled it returns false and keeps the saved values.
        if (!canVote()) return false;

        if (previousVoteState != null) {
            comment.setVoteState(previousVoteState);
        }
        if (previousPoints != null) {
            comment.setRating(previousPoints);
        }
        previousVoteState = null;
        previousPoints = null;
        return true;
    }
}
