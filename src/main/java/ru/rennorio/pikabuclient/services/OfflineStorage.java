/*
 * Saves and loads offline storage as one JSON object of the form
 * {"meta":{"rand":seed},"items":[post, ...]}. writePosts builds the whole document in memory with
 * org.json and writes it in a single pass. The loaders stream it back with Moshi's JsonReader:
 * loadMeta reads only the meta and loadPosts only the items, each opening the file afresh. Either
 * loader throws IllegalStateException when its section is missing.
 */
package ru.rennorio.pikabuclient.services;

import com.squareup.moshi.JsonReader;

import okio.Okio;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.api.model.PostItemParser;
import ru.rennorio.pikabuclient.ui.Toggleable;
import ru.rennorio.pikabuclient.util.AndroidUtils;

public class OfflineStorage {
    public static class StorageMeta {
        /**
         * The seed is written under "meta"."rand" and read back from the same key.
         */
        private int randSeed;

        public StorageMeta(int seed) {
            this.randSeed = seed;
        }

        public int getRandSeed() {
            return randSeed;
        }
    }

    /**
     * null entries in posts are skipped; each remaining post fills its own object through toJson.
     */
    public static void writePosts(File f, StorageMeta meta, List<PostItem> posts) throws
            IOException, Exception {
        BufferedOutputStream ostream = null;
        try {
            JSONObject root = new JSONObject();

            JSONObject metaObject = new JSONObject();
            metaObject.put("rand", meta.randSeed);
            root.put("meta", metaObject);

            JSONObject jsonObject;
            JSONArray postsArray = new JSONArray();
            for (PostItem p : posts) {
                if (p != null) {
                    jsonObject = new JSONObject();
                    p.toJson(jsonObject);
                    postsArray.put(jsonObject);
                }
            }
            root.put("items", postsArray);

            // The file is only touched after the JSON has been built, so a failure inside toJson
            // leaves the previous file in place.
            if (f.exists()) f.delete();
            f.createNewFile();
            ostream = new BufferedOutputStream(new FileOutputStream(f, false));

            String rootString = root.toString();
            // getBytes uses the platform's default charset, which is UTF-8 on Android.
            ostream.write(rootString.getBytes());
        } finally {
            AndroidUtils.closeQuietly(ostream);
        }
    }

    public static StorageMeta loadMeta(File file, Toggleable isLoadingCancelled) throws Exception {
        JsonReader reader = JsonReader.of(Okio.buffer(Okio.source(file)));
        StorageMeta meta;
        try {
            meta = readMetaFromReader(reader);
            if (meta == null) throw new IllegalStateException("Meta cannot be null, is storage file exists?");
        } finally {
            reader.close();
        }
        return meta;
    }

    /**
     * Returns the posts parsed before a cancel, and throws when the file has no "items" key.
     */
    public static List<PostItem> loadPosts(File file, Toggleable isLoadingCancelled) throws Exception {
        JsonReader reader = JsonReader.of(Okio.buffer(Okio.source(file)));
        List<PostItem> posts;
        try {
            posts = readPostsArray(reader, isLoadingCancelled);
            if (posts == null) throw new IllegalStateException("Posts cannot be null, is storage file exists?");
        } finally {
            reader.close();
        }
        return posts;
    }

    private static List<PostItem> readPostsArray(JsonReader reader, Toggleable cancelled) throws IOException, JSONException {
        List<PostItem> posts = null;
        reader.beginObject();// move to body
        while (reader.hasNext()) {
            // Any top-level key other than "items" is skipped whole, so the meta can come before
            // or after the items.
            if(reader.nextName().equals("items")) {
                posts = new ArrayList<>();
                reader.beginArray();// move to items array
                // Cancellation is checked before each item, so parsing stops only at an item
                // boundary. The posts read so far are returned; loadPosts closes the reader.
                while (reader.hasNext() && !cancelled.isEnabled()) {
                    posts.add(PostItemParser.parseStream(reader));
                }
                // On cancel, returns without closing the array; loadPosts closes the reader.
                if (cancelled.isEnabled()) return posts;
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();// exit body
        return posts;
    }

    /**
     * Returns as soon as "rand" is found, leaving the rest unread; loadMeta closes the reader.
     * Keys other than "meta" and "rand" are skipped.
     */
    private static StorageMeta readMetaFromReader(JsonReader reader) throws IOException {
        StorageMeta meta = null;
        reader.beginObject();// move to body
        while (reader.hasNext()) {
            if(reader.nextName().equals("meta")) {
                reader.beginObject();
                while (reader.hasNext()) {
                    if(reader.nextName().equals("rand")) {
                        meta = new StorageMeta(reader.nextInt());
                        return meta;
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                break;
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return meta;
    }
}
