package ru.rennorio.pikabuclient.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.ui.BaseActivity;

/**
 * Hosts SettingsFragment under a toolbar with a back arrow. Opened by Navigator.openSettings with
 * no extras.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTranslucentStatusBar(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(v -> finish());

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    protected boolean hasOwnTheme() {
        return false;
    }
}
