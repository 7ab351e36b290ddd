package ru.rennorio.pikabuclient.util;

import java.util.List;

public class ListUtils {

    /**
     * Add all items from source to target
     */
    public static <T> void addAll(List<T> target, List<T> source) {
        // Size is read once, so passing the same list as both arguments doubles it.
        int size = source.size();
        for (int i = 0; i < size; i++) {
            target.add(source.get(i));
        }
    }

}
