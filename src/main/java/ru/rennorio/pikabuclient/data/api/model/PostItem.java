/*
 * Post model holding metadata, tags, ordered content blocks and view state. It is built from
 * streamed JSON by parseJson or from an org.json object by fromJson, written back by toJson, and
 * carried between Android components as a Parcelable. Both JSON readers fill local defaults and
 * then chain the setters, which return this. Dates cross JSON as epoch milliseconds read and
 * written in GMT+3. Voting goes through a VoteController bound to this instance.
 */
package ru.rennorio.pikabuclient.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.moshi.JsonReader;
import hirondelle.date4j.DateTime;

import ru.rennorio.pikabuclient.data.api.model.content.Content;
import ru.rennorio.pikabuclient.data.api.model.content.ContentType;
import ru.rennorio.pikabuclient.data.api.model.content.CutLineContent;
import ru.rennorio.pikabuclient.data.api.model.content.GifImageContent;
import ru.rennorio.pikabuclient.data.api.model.content.ImageContent;
import ru.rennorio.pikabuclient.data.api.model.content.StorageImageContent;
import ru.rennorio.pikabuclient.data.api.model.content.TextContent;
import ru.rennorio.pikabuclient.data.api.model.content.VideoContent;
import ru.rennorio.pikabuclient.util.JsonUtils;

@SuppressWarnings("unused")
public final class PostItem implements Parcelable {

    private int id;
    private String url;
    private String title;
    /**
     * Display text of the date, kept and serialized apart from date; nothing here derives one from
     * the other.
     */
    private String dateStr;
    private String description;
    private String authorName;
    private String authorProfileUrl;
    /**
     * May be null: both JSON readers leave it null when no "date" key is present, and toJson then
     * omits it.
     */
    private DateTime date;
    /**
     * The JSON readers use -1 when the key is absent; a post made with the no-argument constructor
     * starts at 0.
     */
    private int commentsCount;
    private boolean visited = false;
    private boolean erotic;
    private boolean authorPost;
    /**
     * Each Tag is parcelled by name only; in JSON all tags travel as one string through
     * TagConverter.
     */
    private List<Tag> tags = new ArrayList<>();
    private boolean favorite = false;
    /**
     * Defaults to true here and in both JSON readers when the key is missing.
     */
    private boolean hasPoints = true;
    private int points;
    private VoteState voteState = VoteState.Disabled;
    /**
     * Ordered blocks of the post body. Must not be null, since writeToParcel and toJson call
     * size() on it.
     */
    private List<Content> content = new ArrayList<>();
    /**
     * View state. It is parcelled and written by toJson as "expanded", but neither JSON reader
     * reads that key, so a post rebuilt from JSON starts with expanded false.
     */
    private boolean expanded = false;
    /**
     * Only the Parcel carries this value; toJson does not write it, so it is 0 after a JSON round
     * trip.
     */
    private long lastUpdate = 0L;

    /**
     * Bound to this instance at construction and never parcelled or serialized. Every post,
     * including one rebuilt from a Parcel or JSON, therefore gets a fresh controller.
     */
    private final VoteActions voting = new VoteController(this);

    public PostItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Any field added or moved must change in
     * both places, or every later value is read from the wrong position.
     */
    protected PostItem(Parcel in) {
        // The count written first only sizes the list; readList then appends the elements, using
        // the Content class loader to rebuild them.
        this.content = new ArrayList<>(in.readInt());
        in.readList(this.content, Content.class.getClassLoader());
        this.expanded = in.readByte() != 0;
        this.lastUpdate = in.readLong();

        this.id = in.readInt();
        this.url = in.readString();
        this.title = in.readString();
        this.dateStr = in.readString();
        this.description = in.readString();
        this.authorName = in.readString();
        this.authorProfileUrl = in.readString();
        this.visited = in.readByte() != 0;
        this.commentsCount = in.readInt();
        this.erotic = in.readByte() != 0;
        this.authorPost = in.readByte() != 0;
        // Pairs with writeTypedList; each Tag is rebuilt from its name by Tag.CREATOR.
        this.tags = in.createTypedArrayList(Tag.CREATOR);
        this.favorite = in.readByte() != 0;
        this.hasPoints = in.readByte() != 0;
        this.points = in.readInt();
        // A null date written by writeSerializable comes back as null.
        this.date = (DateTime) in.readSerializable();
        // The enum arrives as the index it was written with and is mapped back by
        // VoteState.fromIndex.
        this.voteState = VoteState.fromIndex(in.readInt());
    }

    /**
     * Reads the fields of an object the caller has already entered with beginObject. The loop
     * stops at the object's end without calling endObject, so the caller must close it. Unknown
     * names are skipped, and any field that is not present keeps the default set below.
     */
    public static PostItem parseJson(JsonReader reader) throws JSONException, IOException {
        // -1 for id and commentsCount, and null for date, mark values the input did not supply.
        int id = -1;
        String url = "";
        String title = "";
        DateTime date = null;
        String dateStr = "";
        boolean visited = false;
        String description = "";
        String authorName = "";
        String authorProfileUrl = "";
        int commentsCount = -1;
        boolean favorite = false;
        boolean nsfw = false;
        boolean authorPost = false;
        boolean hasPoints = true;
        VoteState voteState = VoteState.Disabled;
        int points = 0;
        List<Tag> tags = new ArrayList<>();
        List<Content> content = new ArrayList<>();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                id = reader.nextInt();
                continue;
            }
            if (name.equals("url")) {
                url = reader.nextString();
                continue;
            }
            if (name.equals("title")) {
                title = reader.nextString();
                continue;
            }
            if (name.equals("date")) {
                // The value is epoch milliseconds, and forInstant turns it into GMT+3 wall-clock
                // fields, e.g. 0 becomes 1970-01-01 03:00. toJson converts back with the same
                // zone, so the instant survives a round trip.
                date = DateTime.forInstant(reader.nextLong(), TimeZone.getTimeZone("GMT+3"));
                continue;
            }
            if (name.equals("dateStr")) {
                dateStr = reader.nextString();
                continue;
            }
            if (name.equals("visited")) {
                visited = reader.nextBoolean();
                continue;
            }
            if (name.equals("description")) {
                description = reader.nextString();
                continue;
            }
            if (name.equals("authorName")) {
                authorName = reader.nextString();
                continue;
            }
            if (name.equals("authorProfileUrl")) {
                authorProfileUrl = reader.nextString();
                continue;
            }
            if (name.equals("commentsCount")) {
                commentsCount = reader.nextInt();
                continue;
            }
            if (name.equals("isFavorite")) {
                favorite = reader.nextBoolean();
                continue;
            }
            if (name.equals("isErotic")) {
                nsfw = reader.nextBoolean();
                continue;
            }
            if (name.equals("isAuthorPost")) {
                authorPost = reader.nextBoolean();
                continue;
            }
            if (name.equals("hasPoints")) {
                hasPoints = reader.nextBoolean();
                continue;
            }
            if (name.equals("voteState")) {
                voteState = VoteState.fromIndex(reader.nextInt());
                continue;
            }
            if (name.equals("points")) {
                points = reader.nextInt();
                continue;
            }
            if (name.equals("tags")) {
                // All tags arrive as a single string that TagConverter splits into Tag objects.
                tags = TagConverter.splitTags(reader.nextString());
                continue;
            }
            // The content is an array of objects, each tagged with an integer "type". Names before
            // "type" are skipped, so "type" must come first; toJson puts it before the block's own
            // fields.
            if (name.equals("content")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        if (reader.nextName().equals("type")) {
                            // The chosen class's parseJsonReader reads on from the same object;
                            // names it leaves unread fall to this loop and are skipped. A cut line
                            // carries no data, and an unknown type adds nothing.
                            final int contentType = reader.nextInt();
                            if (contentType == ContentType.TEXT.index) {
                                content.add(TextContent.parseJsonReader(reader));
                                continue;
                            }
                            if (contentType == ContentType.IMAGE.index) {
                                content.add(ImageContent.parseJsonReader(reader));
                                continue;
                            }
                            if (contentType == ContentType.GIF_IMAGE.index) {
                                content.add(GifImageContent.parseJsonReader(reader));
                                continue;
                            }
                            if (contentType == ContentType.LOCAL_IMAGE.index) {
                                content.add(StorageImageContent.parseJsonReader(reader));
                                continue;
                            }
                            if (contentType == ContentType.CUT_LINE.index) {
                                content.add(new CutLineContent());
                                continue;
                            }
                            if (contentType == ContentType.VIDEO.index) {
                                content.add(VideoContent.parseJsonReader(reader));
                            }
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                }
                reader.endArray();
                continue;
            }
            // Consumes the value of any unrecognized name so the reader stays aligned on the next
            // name.
            reader.skipValue();
        }
        // expanded and lastUpdate are not set here and keep their field defaults.
        PostItem post = new PostItem();
        post.setId(id)
                .setUrl(url)
                .setTitle(title)
                .setDateStr(dateStr)
                .setDate(date)
                .setVisited(visited)
                .setDescription(description)
                .setAuthorName(authorName)
                .setAuthorProfileUrl(authorProfileUrl)
                .setCommentsCount(commentsCount)
                .setFavorite(favorite)
                .setErotic(nsfw)
                .setAuthorPost(authorPost)
                .setHasPoints(hasPoints)
                .setPoints(points)
                .setContent(content)
                .setVoteState(voteState)
                .setTags(tags);

        return post;
    }

    /**
     * Unlike parseJson, this reader requires id, url, title and content: org.json's getInt,
     * getString and getJSONArray throw JSONException when the key is missing. The other keys are
     * optional, with the defaults shown, which match parseJson's.
     */
    public static PostItem fromJson(JSONObject postJson) throws JSONException {

        int id = postJson.getInt("id");
        String url = postJson.getString("url");
        String title = postJson.getString("title");
        DateTime date = null;
        if (postJson.has("date")) {
            date = DateTime.forInstant(postJson.getLong("date"), TimeZone.getTimeZone("GMT+3"));
        }
        String dateStr = JsonUtils.optString(postJson, "dateStr", "");
        boolean visited = JsonUtils.optBoolean(postJson, "visited", false);
        String description = JsonUtils.optString(postJson, "description", "");
        String authorName = JsonUtils.optString(postJson, "authorName", "");
        String authorProfileUrl = JsonUtils.optString(postJson, "authorProfileUrl", "");
        int commentsCount = JsonUtils.optInt(postJson, "commentsCount", -1);
        boolean favorite = JsonUtils.optBoolean(postJson, "isFavorite", false);
        boolean nsfw = JsonUtils.optBoolean(postJson, "isErotic", false);
        boolean authorPost = JsonUtils.optBoolean(postJson, "isAuthorPost", false);
        boolean hasPoints = JsonUtils.optBoolean(postJson, "hasPoints", true);
        // When the key is missing, Disabled's own index is passed to fromIndex, matching
        // parseJson's default.
        VoteState voteState = VoteState.fromIndex(JsonUtils.optInt(postJson, "voteState", VoteState.Disabled.index));
        int points = JsonUtils.optInt(postJson, "points", 0);
        // Without a tags key the post gets an empty, mutable list rather than null.
        List<Tag> tags = postJson.has("tags") ? TagConverter.splitTags(postJson.getString("tags")) : new ArrayList<Tag>();

        List<Content> content = new ArrayList<>();
        // content is required; an empty array gives a post with no blocks.
        JSONArray contents = postJson.getJSONArray("content");
        final int len = contents.length();
        // Blocks keep their array order, and an object with an unknown type is dropped.
        for(int i = 0; i < len; i++) {
            JSONObject contentJson = contents.getJSONObject(i);
            final int contentType = contentJson.getInt("type");
            if (contentType == ContentType.TEXT.index) {
                content.add(TextContent.fromJson(contentJson));
            } else if (contentType == ContentType.IMAGE.index) {
                content.add(ImageContent.fromJson(contentJson));
            } else if (contentType == ContentType.GIF_IMAGE.index) {
                content.add(GifImageContent.fromJson(contentJson));
            } else if (contentType == ContentType.LOCAL_IMAGE.index) {
                content.add(StorageImageContent.fromJson(contentJson));
            } else if (contentType == ContentType.CUT_LINE.index) {
                content.add(new CutLineContent());
            } else if (contentType == ContentType.VIDEO.index) {
                content.add(VideoContent.fromJson(contentJson));
            }
        }

        // Same setter chain as parseJson. A field added to one reader needs adding to the other
        // and to toJson.
        PostItem post = new PostItem();
        post.setId(id)
                .setUrl(url)
                .setTitle(title)
                .setDateStr(dateStr)
                .setDate(date)
                .setVisited(visited)
                .setDescription(description)
                .setAuthorName(authorName)
                .setAuthorProfileUrl(authorProfileUrl)
                .setCommentsCount(commentsCount)
                .setFavorite(favorite)
                .setErotic(nsfw)
                .setAuthorPost(authorPost)
                .setHasPoints(hasPoints)
                .setPoints(points)
                .setContent(content)
                .setVoteState(voteState)
                .setTags(tags);

        return post;
    }

    /**
     * Android calls createFromParcel to rebuild a post through the Parcel constructor, and
     * newArray to size typed arrays.
     */
    public static final Creator<PostItem> CREATOR = new Creator<PostItem>() {
        @Override
        public PostItem createFromParcel(Parcel in) {
            return new PostItem(in);
        }

        @Override
        public PostItem[] newArray(int size) {
            return new PostItem[size];
        }
    };

    /**
     * Returns 0 because the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList records its own length as well. This extra int is what the Parcel constructor
        // reads as the list's initial capacity, so both must stay.
        dest.writeInt(this.content.size());
        // writeList writes each element through Parcel.writeValue, so every Content implementation
        // must be a type Parcel can write, such as a Parcelable.
        dest.writeList(this.content);
        // Booleans travel as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (this.expanded ? 1 : 0));
        dest.writeLong(this.lastUpdate);

        dest.writeInt(this.id);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.dateStr);
        dest.writeString(this.description);
        dest.writeString(this.authorName);
        dest.writeString(this.authorProfileUrl);
        dest.writeByte((byte) (this.visited ? 1 : 0));
        dest.writeInt(this.commentsCount);
        dest.writeByte((byte) (this.erotic ? 1 : 0));
        dest.writeByte((byte) (this.authorPost ? 1 : 0));
        // Each Tag writes only its name, and Tag.CREATOR rebuilds the url on read.
        dest.writeTypedList(this.tags);
        dest.writeByte((byte) (this.favorite ? 1 : 0));
        dest.writeByte((byte) (this.hasPoints ? 1 : 0));
        dest.writeInt(this.points);
        // DateTime goes through Java serialization, which the constructor reverses with
        // readSerializable.
        dest.writeSerializable(this.date);
        // The enum is stored by its index field, not its ordinal.
        dest.writeInt(this.voteState.index);
    }

    /**
     * Fills the caller's object instead of returning a new one, overwriting any keys it already
     * had. The keys match the names both readers look for, except "expanded", which they ignore;
     * lastUpdate is not written at all.
     */
    public void toJson(JSONObject post) throws JSONException {
        JSONArray contentItems = new JSONArray();
        final int len = this.content.size();
        for(int i = 0; i < len; i++) {
            Content contentItem = content.get(i);
            JSONObject contentItemJson = new JSONObject();
            // "type" goes in before the block writes its own fields, which parseJson needs because
            // it skips names that come before "type".
            contentItemJson.put("type", contentItem.getTypeIndex());
            contentItem.toJson(contentItemJson);
            contentItems.put(i, contentItemJson);
        }
        post.put("content", contentItems);

        post.put("id", this.id)
                .put("url", this.url)
                .put("title", this.title)
                .put("description", this.description)
                .put("dateStr", this.dateStr)
                .put("authorName", this.authorName)
                .put("authorProfileUrl", this.authorProfileUrl)
                .put("commentsCount", this.commentsCount)
                .put("visited", this.visited)
                .put("isFavorite", this.favorite)
                .put("isErotic", this.erotic)
                .put("isAuthorPost", this.authorPost)
                .put("hasPoints", this.hasPoints)
                .put("points", this.points)
                .put("expanded", this.expanded)
                .put("voteState", this.voteState.index)
                .put("tags", TagConverter.joinTags(this.tags));
        // Omitted when null, which both readers treat as no date.
        if (this.date != null) {
            // This is the inverse of forInstant in the readers: fields of 1970-01-01 03:00 in
            // GMT+3 give 0 milliseconds.
            post.put("date", this.date.getMilliseconds(TimeZone.getTimeZone("GMT+3")));
        }
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDateStr() {
        return dateStr;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthorName() {
        return authorName;
    }

    public boolean isVisited() {
        return visited;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public boolean isErotic() {
        return erotic;
    }

    public boolean isAuthorPost() {
        return authorPost;
    }

    public List<Tag> getTags() {
        // Returns the stored list itself, so a caller's changes alter this post and its equality.
        return tags;
    }

    public boolean isFavorite() {
        return favorite;
    }


    public boolean hasPoints() {
        return hasPoints;
    }

    public int getPoints() {
        return points;
    }

    public VoteState getVoteState() {
        return voteState;
    }

    public List<Content> getContent() {
        // Returns the stored list itself; changing it changes what is parcelled and written to
        // JSON.
        return content;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public VoteActions getVoting() {
        // Always the same controller for this post.
        return voting;
    }

    public PostItem setId(int id) {
        this.id = id;
        return this;
    }

    public PostItem setUrl(String url) {
        this.url = url;
        return this;
    }

    public PostItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public PostItem setDateStr(String dateStr) {
        this.dateStr = dateStr;
        return this;
    }

    public PostItem setDescription(String description) {
        this.description = description;
        return this;
    }

    public PostItem setAuthorName(String authorName) {
        this.authorName = authorName;
        return this;
    }

    public PostItem setAuthorProfileUrl(String authorProfileUrl) {
        this.authorProfileUrl = authorProfileUrl;
        return this;
    }

    public PostItem setVisited(boolean visited) {
        this.visited = visited;
        return this;
    }

    public PostItem setDate(DateTime date) {
        this.date = date;
        return this;
    }

    public PostItem setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
        return this;
    }

    public PostItem setErotic(boolean erotic) {
        this.erotic = erotic;
        return this;
    }

    public PostItem setAuthorPost(boolean authorPost) {
        this.authorPost = authorPost;
        return this;
    }

    public PostItem setTags(List<Tag> tags) {
        // Stores the given list without copying, so equals and hashCode then follow that list.
        this.tags = tags;
        return this;
    }

    public PostItem setFavorite(boolean favorite) {
        this.favorite = favorite;
        return this;
    }

    public PostItem setPoints(int points) {
        this.points = points;
        return this;
    }

    public PostItem setHasPoints(boolean hasPoints) {
        this.hasPoints = hasPoints;
        return this;
    }

    public PostItem setVoteState(VoteState voteState) {
        // Must not be null, because writeToParcel and toJson read its index.
        this.voteState = voteState;
        return this;
    }

    public PostItem setContent(List<Content> content) {
        // Stores the given list without copying.
        this.content = content;
        return this;
    }

    public PostItem setExpanded(boolean expanded) {
        // Toggling this changes hashCode, so a post should not be toggled while it is stored as a
        // hash key.
        this.expanded = expanded;
        return this;
    }

    public PostItem setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
        return this;
    }

    /**
     * Every field but content and the voting object takes part, including view state (expanded,
     * lastUpdate), so the same post with a different expanded flag is not equal. Tags compare by
     * name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PostItem postItem = (PostItem) o;

        if (id != postItem.id) return false;
        if (visited != postItem.visited) return false;
        if (commentsCount != postItem.commentsCount) return false;
        if (authorPost != postItem.authorPost) return false;
        if (favorite != postItem.favorite) return false;
        if (hasPoints != postItem.hasPoints) return false;
        if (points != postItem.points) return false;
        if (expanded != postItem.expanded) return false;
        if (erotic != postItem.erotic) return false;
        if (lastUpdate != postItem.lastUpdate) return false;
        if (url != null ? !url.equals(postItem.url) : postItem.url != null) return false;
        if (title != null ? !title.equals(postItem.title) : postItem.title != null) return false;
        if (dateStr != null ? !dateStr.equals(postItem.dateStr) : postItem.dateStr != null)
            return false;
        if (description != null ? !description.equals(postItem.description) : postItem.description != null)
            return false;
        if (authorName != null ? !authorName.equals(postItem.authorName) : postItem.authorName != null)
            return false;
        if (authorProfileUrl != null ? !authorProfileUrl.equals(postItem.authorProfileUrl) : postItem.authorProfileUrl != null)
            return false;
        if (date != null ? !date.equals(postItem.date) : postItem.date != null) return false;
        if (tags != null ? !tags.equals(postItem.tags) : postItem.tags != null) return false;
        return voteState == postItem.voteState;

    }

    @Override
    public int hashCode() {
        // Mixes exactly the fields equals compares, leaving out content and voting, so equal posts
        // hash alike. Each step multiplies by 31 and adds the next field's hash, wrapping on int
        // overflow.
        int result = id;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (dateStr != null ? dateStr.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (authorName != null ? authorName.hashCode() : 0);
        result = 31 * result + (authorProfileUrl != null ? authorProfileUrl.hashCode() : 0);
        result = 31 * result + (visited ? 1 : 0);
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + commentsCount;
        result = 31 * result + (erotic ? 1 : 0);
        result = 31 * result + (authorPost ? 1 : 0);
        result = 31 * result + (tags != null ? tags.hashCode() : 0);
        result = 31 * result + (favorite ? 1 : 0);
        result = 31 * result + (hasPoints ? 1 : 0);
        result = 31 * result + points;
        result = 31 * result + (voteState != null ? voteState.hashCode() : 0);
        result = 31 * result + (expanded ? 1 : 0);
        // Folds the long into an int by xoring its high and low halves: 0x0000000100000005 gives 5
        // ^ 1 = 4.
        result = 31 * result + (int) (lastUpdate ^ (lastUpdate >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Shows only id, url and title.
        return "PostItem{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
