/*
 * Changes a PostItem's vote state and points locally and remembers the state and rating from
 * before the last change. rollback can then undo exactly that one step. No vote changes anything
 * while the state is Disabled.
 */
package ru.rennorio.pikabuclient.data.api.model;

final class VoteController implements VoteActions {

    private PostItem postItem;
    /**
     * Both fields are null when there is nothing to undo.
     */
    private VoteState previousState = null;
    private Integer previousRating = null;

    VoteController(PostItem postItem) {
        this.postItem = postItem;
    }

    public boolean canVote() {
        return postItem.getVoteState() != VoteState.Disabled;
    }

    @Override
    public boolean voteUp() {
        boolean res = true;
        if (canVote() && postItem.getVoteState() != VoteState.VotedUp) {
            previousState = postItem.getVoteState();
            // Voting up from VotedDown cancels the vote to Enabled instead of switching it to
            // VotedUp. Points still rise by one, so VotedDown at 10 becomes Enabled at 11, and a
            // second up-vote gives VotedUp at 12.
            postItem.setVoteState(postItem.getVoteState() == VoteState.Enabled ? VoteState.VotedUp : VoteState.Enabled);
            if (postItem.hasPoints()) {
                previousRating = postItem.getPoints();
                postItem.setPoints(postItem.getPoints() + 1);
            } else {
                // With no points there is no rating to restore, so rollback leaves the points
                // alone.
                previousRating = null;
            }
        } else {
            res = false;
        }
        return res;
    }

    @Override
    public boolean voteDown() {
        boolean res = true;
        if (canVote() && postItem.getVoteState() != VoteState.VotedDown) {
            previousState = postItem.getVoteState();
            postItem.setVoteState(postItem.getVoteState() == VoteState.Enabled ? VoteState.VotedDown : VoteState.Enabled);
            if (postItem.hasPoints()) {
                previousRating = postItem.getPoints();
                postItem.setPoints(postItem.getPoints() - 1);
            } else {
                previousRating = null;
            }
        } else {
            res = false;
        }
        return res;
    }

    @Override
    public boolean rollback() {
        boolean res = true;
        // After a rollback both fields are cleared, so a second rollback changes nothing yet still
        // returns true unless voting is disabled.
        if (canVote()) {
            if (previousState != null) {
                postItem.setVoteState(previousState);
            }
            if (previousRating != null) {
                postItem.setPoints(previousRating);
            }
            previousState = null;
            previousRating = null;
        } else {
            res = false;
        }
        return res;
    }
}
