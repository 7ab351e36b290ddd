/*
 * Checks that StorageFeedViewState replays a stored showInfo call onto a view that is rendered
 * later. A dynamic proxy implements the view interface and records each call's method name and
 * arguments, so any extra call made during render would make the recorded list differ from the
 * single expected entry.
 */
package ru.rennorio.pikabuclient.storagefeed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The storage feed's view state renders the last state it was given. */
public class StorageFeedViewStateTest {

    @Test
    public void infoIsRenderedOnTheNextView() {
        List<String> calls = new ArrayList<>();
        // The handler returns null for every call, which works only while the view's methods
        // return void or objects; a method returning a primitive would throw.
        StorageFeedContract.StorageFeedView view = (StorageFeedContract.StorageFeedView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{StorageFeedContract.StorageFeedView.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args));
                    return null;
                });
        StorageFeedViewState state = new StorageFeedViewState();
        // The info is set before any view exists, so only render can deliver it.
        state.showInfo("Nothing to read");

        state.render(view);

        assertEquals(List.of("showInfo[Nothing to read]"), calls);
    }
}
