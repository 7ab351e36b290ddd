package ru.rennorio.pikabuclient.data.loader;

import android.content.Context;

import d.t;

import java.util.List;

import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.a.CodedApiException;
import ru.rennorio.pikabuclient.data.api.a.MessageException;
import ru.rennorio.pikabuclient.data.api.a.OutOfMemoryException;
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
        return t.e(query).n().
                a("page", String.valueOf(page))
                .c()
                .toString();
    }

    @Override
    public List<PostItem> fetchPage(String url) throws MessageException {
        try {
            return PikabuApi.getInstance(h()).getPosts(url);
        } catch (CodedApiException e) {
            com.google.a.a.a.a.a.a_2.a(e);
        } catch (OutOfMemoryException e) {
            com.google.a.a.a.a.a.a_2.a(e);
        }
        return null;
    }

}
