/*
 * An immutable title and url pair; the constructor takes the title first, then the url.
 */
package ru.rennorio.pikabuclient.bus;

public class TitleUrlEvent {
    public final String url;
    public final String title;

    public TitleUrlEvent(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
