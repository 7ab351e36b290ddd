/*
 * Round-trips a fully set PostItem through an Android Parcel. The copy must equal the original,
 * and its vote state and its three boolean flags are also checked one by one.
 */
package ru.rennorio.pikabuclient.data.api.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hirondelle.date4j.DateTime;

@RunWith(RobolectricTestRunner.class)
public class PostItemTest {

    @Test
    public void parcelKeepsDateVoteAndFlags() {
        PostItem post = new PostItem().setId(101).setUrl("https://pikabu.ru/story/_101").setTitle("Title")
                .setDate(DateTime.forInstant(1500000000000L, TimeZone.getTimeZone("GMT+3")))
                .setVoteState(VoteState.VotedDown).setFavorite(true).setErotic(true).setAuthorPost(true);
        Parcel parcel = Parcel.obtain();
        post.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads from the first byte written; without this
        // the read would begin past the end of the data.
        parcel.setDataPosition(0);

        PostItem copy = PostItem.CREATOR.createFromParcel(parcel);

        assertEquals(post, copy);
        assertEquals(VoteState.VotedDown, copy.getVoteState());
        // The three flags were all set to true above, so a single conjunction tests all of them.
        assertEquals(true, copy.isFavorite() && copy.isErotic() && copy.isAuthorPost());
    }
}
