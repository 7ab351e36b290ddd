/*
 * Read-only view of a paged list's loading, emptiness and error status.
 */
package ru.rennorio.pikabuclient.state;

import ru.rennorio.pikabuclient.data.loader.PagedLoader;

public interface ListState {

    boolean isLoading();

    boolean hasItems();

    String getErrorMessage(PagedLoader.LoadError error);

    PagedLoader.LoadError getError();
}
