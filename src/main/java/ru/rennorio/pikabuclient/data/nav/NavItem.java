package ru.rennorio.pikabuclient.data.nav;

import java.io.Serializable;

public class NavItem implements Serializable {

    public final String title;
    public final String subTitle;
    public final String url;
    public final boolean useApi;

    public NavItem(String title, String subTitle, String url) {
        this.title = title;
        this.subTitle = subTitle;
        this.url = url;
        // useApi is always false, because this constructor is the only place that sets it.
        this.useApi = false;
    }
}
