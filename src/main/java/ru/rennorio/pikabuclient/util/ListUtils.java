package ru.rennorio.pikabuclient.util;

import java.util.List;

public class ListUtils {

    /**
     * Add all items from l2 to l1
     */
    public static <T> void addAll(List<T> l1, List<T> l2) {
        // Size is read once, so passing the same list as both arguments doubles it.
        int size = l2.size();
        for (int i = 0; i < size; i++) {
            l1.add(l2.get(i));
        }
    }

}
