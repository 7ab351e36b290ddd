package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;

/**
 * A simple list of choices where each item runs the action at the same index.
 */
public class ActionListDialog extends AppCompatDialogFragment {
    private String title;
    private Runnable[] actions;
    private CharSequence[] items;

    /**
     * Создает экземпляр диалога.
     * @param title Заголовок диалога.
     * @param items Элементы выбора.
     * @param actions Действия для каждого элемента.
     * @return Новый экземпляр диалога.
     */
    public static ActionListDialog newInstance(String title, CharSequence[] items, Runnable[] actions) {
        // Title, items and actions live only in fields and are not stored in the arguments Bundle.
        ActionListDialog fragment = new ActionListDialog();
        fragment.setTitle(title);
        fragment.setItems(items, actions);
        return fragment;
    }

    /**
     * Создает экземпляр диалога.
     * @param items Элементы выбора.
     * @param actions Действия для каждого элемента.
     * @return Новый экземпляр диалога.
     */
    public static ActionListDialog newInstance(CharSequence[] items, Runnable[] actions) {
        return newInstance(null, items, actions);
    }

    public ActionListDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Items and actions live only in fields, so a re-created dialog has none and is closed.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * actions must have at least as many entries as items, or a tap throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setItems(CharSequence[] items, Runnable[] actions) {
        this.items = items;
        this.actions = actions;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // A null or empty title leaves the dialog without a title bar.
        if(!TextUtils.isEmpty(title))  {
            builder.setTitle(title);
        }
        builder.setItems(items, (dialog, which) -> {
            actions[which].run();
        });
        return builder.create();
    }
}
