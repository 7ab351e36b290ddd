/*
 * Contract of the storage feed graph: it supplies the presenter and injects the fragment.
 */
package ru.rennorio.pikabuclient.storagefeed;

public interface StorageFeedComponent {

    StorageFeedPresenter getPresenter();

    void inject(StorageFeedFragment offlineFeedFragment);
}
