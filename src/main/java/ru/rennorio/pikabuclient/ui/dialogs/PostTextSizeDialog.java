package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.n;
import android.support.v7.app.m;

import com.c.b.b_2;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.CountEvent;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;

/**
 * Single-choice list of post font sizes, preselecting the stored index.
 */
public class PostTextSizeDialog extends m {

    AppSettings settings;

    b_2 bus;

    public static void show(n fm) {
        PostTextSizeDialog dialog = new PostTextSizeDialog();
        dialog.a(fm, "PostTextSizeDialog");
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Fills settings and bus, which c and its click handler dereference.
        MainApplication.getAppComponent().inject(this);
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        return new android.support.v7.app.b_2.a_2(l())
                .a(R.array.pref_post_font_names, settings.getPostFontSizeIndex(), (dialog, which) -> {
                    // Only posts the chosen index; nothing here writes the setting back.
                    bus.c(new CountEvent(which));
                    b();
                })
                .b();
    }
}
