/*
 * Vote operations, each reporting whether it took effect.
 */
package ru.rennorio.pikabuclient.data.api.model;

public interface VoteActions {
    boolean voteUp();
    boolean voteDown();
    boolean rollback();
}
