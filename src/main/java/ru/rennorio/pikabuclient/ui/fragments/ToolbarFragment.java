/*
 * Base fragment that gets its preferences and bus from the app component in onCreate and keeps the
 * attached host as a ToolbarHost. Subclasses put their header into the host's toolbar through
 * findHeaderText and findHeaderSpinner, which inflate the matching layout into the toolbar
 * container.
 */
package ru.rennorio.pikabuclient.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.ui.ToolbarHost;
import ru.rennorio.pikabuclient.util.AndroidUtils;

/**
 * Base for fragments that place their header view in the host's toolbar. The host is the context
 * given to onAttach(Context), and it must implement ToolbarHost.
 */
public class ToolbarFragment extends Fragment {

    /**
     * Filled by ToolbarFragmentInjector during the inject call in onCreate. Subclasses read it
     * after super.onCreate.
     */
    SharedPrefs preferences;
    Bus bus;
    private ToolbarHost activity;

    public ToolbarFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainApplication.getAppComponent().inject(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host is not a ToolbarHost, activity stays null and getToolbar returns null.
        if (context instanceof ToolbarHost) {
            activity = (ToolbarHost) context;
        }
    }

    /**
     * @return Root activity's toolbar
     */
    protected Toolbar getToolbar() {
        return activity != null ? activity.getToolbar() : null;
    }

    protected AppCompatTextView findHeaderText() {
        // Both header helpers pass the toolbar container id, so the header view is placed inside
        // that container.
        return (AppCompatTextView) AndroidUtils.inflateToolbarView(getToolbar(), R.layout.toolbar_header_text, R.id.header_text, R.id.toolbar_container);
    }

    protected AppCompatSpinner findHeaderSpinner() {
        return (AppCompatSpinner) AndroidUtils.inflateToolbarView(getToolbar(), R.layout.toolbar_header_spinner, R.id.spinner_header, R.id.toolbar_container);
    }
}
