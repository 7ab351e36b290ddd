/*
 * Holds one comment on a post: author, avatar, HTML body, images, nesting level, parent id, rating
 * and vote state. Setters return this, so values are set by chaining. The object moves between
 * Android components as a Parcelable and can also be written into a JSONObject. The parcel leaves
 * out the date and vote state, which fall back to their field defaults on read, while toJson
 * writes both. Display text is built lazily from the stored HTML.
 */
package ru.rennorio.pikabuclient.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannedString;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import hirondelle.date4j.DateTime;
import ru.rennorio.pikabuclient.data.api.ApiUtils;

public final class CommentItem implements Parcelable {

    /**
     * Lets Android rebuild items from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<CommentItem> CREATOR = new Parcelable.Creator<CommentItem>() {
        @Override
        public CommentItem createFromParcel(Parcel source) {
            return new CommentItem(source);
        }

        @Override
        public CommentItem[] newArray(int size) {
            return new CommentItem[size];
        }
    };

    private String username = "";
    private String userAvatar = "";
    /**
     * Defaults to the current moment in GMT+3, and toJson converts it to milliseconds with the
     * same zone.
     */
    private DateTime postedDate = DateTime.now(TimeZone.getTimeZone("GMT+3"));
    private String html = "";
    private List<ImageUrl> images = new ArrayList<>();
    private int level = 0;
    private int postId;
    private int id;
    private int parentId = 0;
    /**
     * Only read by isRatingVisible; no setter changes it, so it stays true unless a parcel
     * restores false.
     */
    private boolean hasPoints = true;
    private int points;
    /**
     * Defaults to Disabled, and the parcel does not carry it, so a restored item is Disabled
     * again.
     */
    private VoteState voteState = VoteState.Disabled;

    /**
     * Created once per item and given the item itself; getPendingVote hands back this same
     * instance every time.
     */
    private final VoteActions voting = new CommentVoting(this);
    /**
     * Field initializers run before any setter, so this is computed from the default username and
     * never refreshed.
     */
    private final String shareUrl = ApiUtils.profileUrl(username).toString();
    private SpannedString spannedText;

    public String getPostUrl() {
        // Rebuilt from postId on each call, so it follows later setPostId calls.
        return ApiUtils.storyUrl(postId).toString();
    }

    /**
     * Built from html on first call and cached; a later setText does not rebuild it.
     */
    public SpannedString getText() {
        if (spannedText == null)
            spannedText = new SpannedString(Html.fromHtml(html));
        return spannedText;
    }

    public VoteActions getPendingVote() {
        return voting;
    }

    public int getPostId() {
        return postId;
    }

    public CommentItem setPostId(int postId) {
        this.postId = postId;
        return this;
    }

    public int getId() {
        return id;
    }

    public CommentItem setId(int id) {
        this.id = id;
        return this;
    }

    public String getAuthor() {
        return username;
    }

    public CommentItem setAuthor(String username) {
        this.username = username;
        return this;
    }

    public CommentItem setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
        return this;
    }

    public DateTime getDate() {
        return postedDate;
    }

    public CommentItem setDate(DateTime postedDate) {
        this.postedDate = postedDate;
        return this;
    }

    public CommentItem setText(String s) {
        // Removes the backslash before escaped quotes, so the text it\'s becomes it's and \"hi\"
        // becomes "hi"; s must not be null.
        html = s.replace("\\'", "'").replace("\\\"", "\"");
        return this;
    }

    public List<ImageUrl> getImages() {
        return images;
    }

    public CommentItem setImages(List<ImageUrl> images) {
        // Keeps the given list itself, and getImages returns that same list, so changes made by
        // the caller show up here.
        this.images = images;
        return this;
    }

    public int getLevel() {
        return level;
    }

    public CommentItem setLevel(int level) {
        this.level = level;
        return this;
    }

    public int getParentId() {
        return parentId;
    }

    public CommentItem setParentId(int parentId) {
        this.parentId = parentId;
        return this;
    }

    public boolean isRatingVisible() {
        return hasPoints;
    }

    public int getRating() {
        return points;
    }

    public CommentItem setRating(int points) {
        this.points = points;
        return this;
    }

    public VoteState getVoteState() {
        return voteState;
    }

    public CommentItem setVoteState(VoteState voteState) {
        this.voteState = voteState;
        return this;
    }

    public CommentItem() {
    }

    protected CommentItem(Parcel in) {
        // Field initializers run through this(), so postedDate, voteState and the voting object
        // get their defaults before parcel values overwrite the rest.
        this();
        // Reads must follow writeToParcel's exact order: postId, id, username, avatar, html,
        // images, level, parentId, the hasPoints byte, points.
        this.postId = in.readInt();
        this.id = in.readInt();
        this.username = in.readString();
        this.userAvatar = in.readString();
        this.html = in.readString();
        // createTypedArrayList rebuilds each entry with ImageUrl.CREATOR.
        this.images = in.createTypedArrayList(ImageUrl.CREATOR);
        this.level = in.readInt();
        this.parentId = in.readInt();
        // hasPoints travels as a byte, and any non-zero value reads back as true.
        this.hasPoints = in.readByte() != 0;
        this.points = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads back; changing one side
        // needs the same change in the other.
        dest.writeInt(this.postId);
        dest.writeInt(this.id);
        dest.writeString(this.username);
        dest.writeString(this.userAvatar);
        dest.writeString(this.html);
        dest.writeTypedList(images);
        dest.writeInt(this.level);
        dest.writeInt(this.parentId);
        dest.writeByte(hasPoints ? (byte) 1 : (byte) 0);
        dest.writeInt(this.points);
    }


    /**
     * Fills the caller's object instead of returning a new one, under fixed keys such as postid,
     * userava and commentText; put may throw JSONException.
     */
    public void toJson(JSONObject object) throws JSONException {
        object.put("postid", postId);
        object.put("id", id);
        object.put("username", username);
        object.put("userava", userAvatar);
        // Stored as epoch milliseconds, reading the date's fields as GMT+3 time.
        object.put("postedDate", postedDate.getMilliseconds(TimeZone.getTimeZone("GMT+3")));
        object.put("commentText", html);
        object.put("level", level);
        object.put("parentId", parentId);
        object.put("hasPoints", hasPoints);
        object.put("points", points);
        // Stores the VoteState's index field rather than its name.
        object.put("voteState", voteState.index);
        JSONArray array = new JSONArray();
        for (ImageUrl image : images) {
            // Each image is written through ImageUrl.toString, which gives ImageUrl{url='...'}
            // with the main url only and no preview url.
            array.put(image.toString());
        }
        object.put("images", array);
    }

}
