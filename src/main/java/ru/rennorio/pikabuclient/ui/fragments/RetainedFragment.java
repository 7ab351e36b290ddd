/*
 * Keeps a string-keyed map of arbitrary objects in a UI-less fragment whose instance is retained
 * across configuration changes. findOrCreate looks the fragment up by the fixed tag
 * "RetainedFragment" and adds a new one if none is found. Callers then read and write values with
 * put and get.
 */
package ru.rennorio.pikabuclient.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

public class RetainedFragment extends Fragment {

    private Map<String, Object> values = new HashMap<>();

    public RetainedFragment() {
    }

    public static RetainedFragment findOrCreate(FragmentManager fm) {
        RetainedFragment fragment = (RetainedFragment) fm.findFragmentByTag("RetainedFragment");
        if (fragment == null) {
            fragment = new RetainedFragment();
            fm.beginTransaction().add(fragment, "RetainedFragment").commit();
        }
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void put(String key, Object o) {
        values.put(key, o);
    }

    /**
     * A key stored with a null value returns null, not defaultValue, because presence is tested
     * with containsKey. The unchecked cast does not fail here: a stored value of another type
     * throws ClassCastException where the caller uses it as T.
     */
    public <T> T get(String key, T defaultValue) {
        if (!values.containsKey(key)) {
            return defaultValue;
        } else {
            return (T) values.get(key);
        }
    }
}
