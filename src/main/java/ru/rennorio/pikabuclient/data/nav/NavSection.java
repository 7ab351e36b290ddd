/*
 * A serializable list of NavItems with a key and an icon resource; isAllowedHideNews is false when
 * the two-argument constructor is used.
 */
package ru.rennorio.pikabuclient.data.nav;

import java.io.Serializable;
import java.util.ArrayList;

public class NavSection extends ArrayList<NavItem> implements Serializable {
    public final String key;
    public final int iconResource;
    public final boolean isAllowedHideNews;

    public NavSection(String key, int iconResource) {
        this(key, iconResource, false);
    }

    public NavSection(String key, int iconResource, boolean isAllowedHideNews) {
        this.key = key;
        this.iconResource = iconResource;
        this.isAllowedHideNews = isAllowedHideNews;
    }
}
