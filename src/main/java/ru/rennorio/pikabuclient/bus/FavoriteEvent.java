/*
 * An immutable event that reports a favorite change for one post id: the resulting flag, which
 * action was attempted, and whether it succeeded.
 */
package ru.rennorio.pikabuclient.bus;

public class FavoriteEvent {
    public enum FavoriteAction {
        AddToFavorite,
        RemoveFromFavorite
    }

    public final int postId;
    public final boolean favorite;
    public final FavoriteAction action;

    /**
     * False marks a failed action; PostVoteController then shows a toast and leaves its flag
     * alone.
     */
    public final boolean success;

    public FavoriteEvent(int postId, boolean favorite, FavoriteAction action, boolean success) {
        this.postId = postId;
        this.favorite = favorite;
        this.action = action;
        this.success = success;
    }
}
