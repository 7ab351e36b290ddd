package ru.rennorio.pikabuclient.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.i;

import java.util.HashMap;
import java.util.Map;

public class RetainedFragment extends i {

    private Map<String, Object> values = new HashMap<>();

    public RetainedFragment() {
    }

    /**
     * Looks up by the tag "RetainedFragment". Only the first call on a manager creates and adds
     * one; later calls return that same instance.
     */
    public static RetainedFragment findOrCreate(android.support.v4.app.n fm) {
        RetainedFragment fragment = (RetainedFragment) fm.a("RetainedFragment");
        if (fragment == null) {
            fragment = new RetainedFragment();
            fm.a().a(fragment, "RetainedFragment").b();
        }
        return fragment;
    }
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        d(true);
    }

    public void put(String key, Object o) {
        values.put(key, o);
    }

    /**
     * A key stored with a null value returns null, not defaultValue. The cast is unchecked, so a
     * wrong T fails only at the caller.
     */
    public <T> T get(String key, T defaultValue) {
        if (!values.containsKey(key)) {
            return defaultValue;
        } else {
            return (T) values.get(key);
        }
    }
}
