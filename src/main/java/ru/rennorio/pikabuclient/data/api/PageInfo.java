/*
 * Immutable paging state: the page number, whether more pages follow, and a total count.
 */
package ru.rennorio.pikabuclient.data.api;

public class PageInfo {

    public final int page;
    public final boolean hasMore;
    public final int total;

    PageInfo(int page, boolean hasMore, int total) {
        this.page = page;
        this.hasMore = hasMore;
        this.total = total;
    }
}
