package ru.rennorio.pikabuclient.data.nav;

import java.io.Serializable;

public class NavItem implements Serializable {

    public final String Title;
    public final String SubTitle;
    public final String Url;
    public final boolean UseApi;

    public NavItem(String title, String subTitle, String url) {
        this.Title = title;
        this.SubTitle = subTitle;
        this.Url = url;
        // UseApi is always false, because this constructor is the only place that sets it.
        this.UseApi = false;
    }
}
