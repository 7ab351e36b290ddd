/*
 * Holds a user profile plus two session ids and converts it to and from JSON for storage. url,
 * name, rating and the two ids can change after construction; FeedParser changes rating and the
 * ids. The other fields are fixed once built.
 */
package ru.rennorio.pikabuclient.data.api;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    /**
     * Placeholder profile with fixed values such as the literal name UserName.
     */
    static UserInfo DEFAULT = new UserInfo("", "", "UserName", "Info", 999, 999, 999, "", "");
    public final String avatarUrl;
    public String url;
    public String name;
    public int rating;
    public final int pluses;
    public final int minuses;
    public final String statistics;
    public String uniqueBufferID;
    public String sessionID;

    /**
     * The argument order is url, avatarUrl, name, statistics, rating, pluses, minuses, then the
     * two ids, which differs from the field order.
     */
    UserInfo(String url, String avatarUrl, String name, String statistics, int rating, int pluses, int minuses, String uniqueBufferID, String sessionID) {
        this.avatarUrl = avatarUrl;
        this.url = url;
        this.name = name;
        this.rating = rating;
        this.pluses = pluses;
        this.minuses = minuses;
        this.statistics = statistics;
        this.uniqueBufferID = uniqueBufferID;
        this.sessionID = sessionID;
    }

    /**
     * A JSONException is printed and the partly filled object is still returned; org.json drops a
     * key whose value is null.
     */
    JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("avatarUrl", avatarUrl);
            object.put("url", url);
            object.put("statistics", statistics);
            object.put("rating", rating);
            object.put("pluses", pluses);
            object.put("minuses", minuses);
            object.put("uniqueBufferID", uniqueBufferID);
            object.put("sessionID", sessionID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UserName: ").append(name).append("\n");
        sb.append("Url: ").append(url).append("\n");
        sb.append("Avatar url: ").append(avatarUrl).append("\n");
        sb.append("Rating: ").append(rating).append("\n");
        sb.append("Statistics: ").append(statistics).append("\n");
        sb.append("Pluses: ").append(pluses).append("\n");
        sb.append("Minuses: ").append(minuses).append("\n");
        sb.append("UniqueBufferID: ").append(uniqueBufferID).append("\n");
        sb.append("SessionID: ").append(sessionID).append("\n");
        return sb.toString();
    }

    /**
     * The first seven keys are required, and a missing one throws JSONException. The two ids
     * default to empty, so an id saved as null comes back as an empty string.
     */
    static UserInfo fromJson(JSONObject object) throws JSONException {
        return new UserInfo(object.getString("url"), object.getString("avatarUrl"),
                object.getString("name"), object.getString("statistics"),
                object.getInt("rating"), object.getInt("pluses"), object.getInt("minuses"),
                object.has("uniqueBufferID") ? object.getString("uniqueBufferID") : "",
                object.has("sessionID") ? object.getString("sessionID") : "");
    }
}
