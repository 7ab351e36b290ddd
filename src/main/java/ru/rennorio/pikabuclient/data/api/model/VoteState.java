/*
 * The vote states of a post, each with a fixed integer index. fromIndex maps an index back to its
 * constant.
 */
package ru.rennorio.pikabuclient.data.api.model;

public enum VoteState {
            Disabled    (0),
            Enabled     (1),
            VotedUp     (2),
            VotedDown   (3);

    public final int index;

    VoteState(int index) {
        this.index = index;
    }

    /**
     * fromIndex accepts only 0 to 3. Any other value, such as 4 or -1, throws
     * IllegalStateException.
     */
    public static VoteState fromIndex(int index) {
        final VoteState res;
        if (index == Disabled.index) {
            res = Disabled;
        } else if (index == Enabled.index) {
            res = Enabled;
        } else if (index == VotedUp.index) {
            res = VotedUp;
        } else if (index == VotedDown.index) {
            res = VotedDown;
        } else {
            throw new IllegalStateException("Unknown VoteState index");
        }
        return res;
    }
}
