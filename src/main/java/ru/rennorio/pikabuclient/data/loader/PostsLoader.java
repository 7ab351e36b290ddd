/*
 * Fetches pages of posts from the query url through PikabuApi, adding the page number as a query
 * parameter. Caching and merging come from CachedPostsLoader.
 */
package ru.rennorio.pikabuclient.data.loader;

import android.content.Context;

import okhttp3.HttpUrl;

import java.util.List;

import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.exception.CodedApiException;
import ru.rennorio.pikabuclient.data.api.exception.MessageException;
import ru.rennorio.pikabuclient.data.api.exception.OutOfMemoryException;
import ru.rennorio.pikabuclient.data.api.model.PostItem;

public class PostsLoader extends CachedPostsLoader {

    public PostsLoader(Context context) {
        super(context);
    }

    @Override
    public void setQuery(String url) {
        query = url;
    }

    /**
     * Appends the page number to the query url as the "page" parameter.
     * @param page page number
     * @return formatted url
     */
    @Override
    public String buildUrl(int page) {
        // HttpUrl.parse returns null for an unparseable url, so query must be a full http or https
        // url. For page 2, a query ending in ?tag=a becomes ?tag=a&page=2.
        return HttpUrl.parse(query).newBuilder().
                addQueryParameter("page", String.valueOf(page))
                .build()
                .toString();
    }

    @Override
    public List<PostItem> fetchPage(String url) throws MessageException {
        try {
            return PikabuApi.getInstance(getContext()).getPosts(url);
        } catch (CodedApiException e) {
            e.printStackTrace();
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
        // MessageException passes through to PagedLoader as NETWORK_PROBLEM. The two caught errors
        // end here with null, which PagedLoader reports as UNKNOWN_ERROR.
        return null;
    }

}
