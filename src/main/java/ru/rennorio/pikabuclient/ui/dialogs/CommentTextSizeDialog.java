package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.n;
import android.support.v7.app.m;

import com.c.b.b_2;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.PostIdEvent;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;

/**
 * Single-choice list of comment font sizes, preselecting the stored index.
 */
public class CommentTextSizeDialog extends m {

    AppSettings settings;

    b_2 bus;


    public static void show(n fm) {
        CommentTextSizeDialog dialog = new CommentTextSizeDialog();
        dialog.a(fm, "CommentTextSizeDialog");
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        MainApplication.getAppComponent().inject(this);
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        return new android.app.AlertDialog.Builder(m())
                .setSingleChoiceItems(R.array.pref_comment_font_names, settings.getCommentFontSizeIndex(), (dialog, which) -> {
                    bus.c(new PostIdEvent(which));
                })
                .create();
    }
}
