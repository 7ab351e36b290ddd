/*
 * Shows fragments in a container and checks for tagged fragments. With replace set, the top back
 * stack entry is popped synchronously before a new transaction swaps the container contents. The
 * commit allows state loss, so a call made after the activity saved its state still commits, but
 * the change may be missing after restore.
 */
package ru.rennorio.pikabuclient.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    public static void showFragment(FragmentManager manager,
                                    int resContainerId,
                                    Fragment fragment,
                                    String tag,
                                    boolean addToBackStack,
                                    boolean replace) {
        if (replace) {
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStackImmediate();
            }
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(resContainerId, fragment, tag);
        if (addToBackStack) {
            // The entry gets no name, so it can only be popped by position.
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    public static boolean hasFragment(FragmentManager fm, String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        return fragment != null;
    }
}
