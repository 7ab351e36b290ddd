/*
 * Lets the user browse writable, visible subdirectories starting from a given path and posts the
 * chosen absolute path as a TextEvent on the bus. currentDir is the shared state: onItemClick
 * moves it, refreshList creates the directory if needed and fills the adapter with its children
 * plus a ".." entry, and onSaveInstanceState stores it for re-creation. The neutral button opens a
 * nested dialog that creates a subdirectory, named with 2 to 16 characters, inside the current
 * directory.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.LinkedList;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.TextEvent;
import ru.rennorio.pikabuclient.util.ThemeColors;

public class DirectorySelectorDialog extends AppCompatDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Package-private for DirectorySelectorDialogInjector; filled at the start of onCreateDialog
     * and used only by the Select button.
     */
    Bus bus;

    private File currentDir;
    /**
     * Backed by a LinkedList because refreshList clears it and inserts into it.
     */
    private ArrayAdapter<String> adapter;

    /**
     * The path must be non-empty, or onCreateDialog throws on first creation.
     */
    public static void showDialog(FragmentManager fm, String initialPath) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_INITIAL_PATH", initialPath);

        DialogFragment fragment = new DirectorySelectorDialog();
        fragment.setArguments(bundle);
        fragment.show(fm, "DialogDirectorySelector");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MainApplication.getAppComponent().inject(this);

        String initialPath;
        if (savedInstanceState == null) {
            initialPath = getArguments().getString("KEY_INITIAL_PATH");
            if (TextUtils.isEmpty(initialPath)) {
                throw new IllegalStateException("Initial path must be set");
            }
        } else {
            // On re-creation the saved path wins; if it is empty, the check below falls back to
            // ".".
            initialPath = savedInstanceState.getString("STATE_CURRENT_PATH");
        }

        if (TextUtils.isEmpty(initialPath)) {
            // "." is a relative path whose getParent() is null, so no ".." entry is offered for
            // it.
            initialPath = ".";
        }

        currentDir = new File(initialPath);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new LinkedList<>());
        // Fills the adapter before the list view is attached.
        refreshList();
        ListView listView = new ListView(getActivity(), null, getTheme());

        int padding = getResources().getDimensionPixelSize(R.dimen.md_keyline1);

        listView.setPadding(padding, padding, padding, 0);
        listView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);


        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.settings_storage_post_path)
                .setView(listView)
                .setPositiveButton(R.string.str_select, (dialog12, which) -> {
                    bus.post(new TextEvent(currentDir.getAbsolutePath()));
                    dismiss();
                })
                .setNegativeButton(R.string.str_cancel, (dialog1, which) -> dismiss())
                .setNeutralButton(R.string.str_create, null)
                .show();

        Button btn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        btn.setTextColor(ThemeColors.getColor(getContext(), R.attr.colorDialogNeutralAccent));
        btn.setOnClickListener(v -> {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_text, null, false);
            TextInputEditText editText = view.findViewById(R.id.edit_text);

            AlertDialog editDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.str_new_directory)
                    .setView(view)
                    .setPositiveButton(R.string.str_create, (dialog13, which) -> {
                        // Whitespace is trimmed, and empty input does nothing.
                        String edit = editText.getText().toString().trim();
                        if (!TextUtils.isEmpty(edit)) {
                            // For example, "a" or a 17-character name is refused with a toast,
                            // while "ab" is accepted.
                            if (edit.length() < 2 || edit.length() > 16) {
                                Toast.makeText(getActivity(), R.string.dir_selector_input_length_restrict, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Created inside currentDir without navigating into it; the refreshed
                            // list shows it only if it is visible and writable.
                            File dir = new File(currentDir.getPath(), edit);
                            try {
                                // mkdirs() also returns false when the directory already exists,
                                // so an existing name shows this toast as well.
                                if (!dir.mkdirs()) Toast.makeText(getActivity(), R.string.can_not_create_directory, Toast.LENGTH_SHORT).show();
                                refreshList();
                                adapter.notifyDataSetInvalidated();
                            } catch (Exception ignore) {
                                Toast.makeText(getActivity(), R.string.can_not_create_directory, Toast.LENGTH_SHORT).show();
                            }

                        }
                    })
                    .create();

            editDialog.show();
            editText.requestFocus();
        });

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the absolute path lets onCreateDialog reopen the directory the user had browsed to.
        outState.putString("STATE_CURRENT_PATH", currentDir.getAbsolutePath());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = adapter.getItem(position);
        // Only the ".." entry that refreshList puts at position 0 goes up a level; any other item
        // is a child name joined to the current path.
        if (position == 0 && "..".equals(item)) {
            // The parent is non-null here, because ".." is added only when getParent() is
            // non-empty.
            currentDir = currentDir.getParentFile();
        } else {
            currentDir = new File(currentDir.getPath(), item);
        }
        refreshList();
        adapter.notifyDataSetInvalidated();
    }

    private void refreshList() {
        try {
            // Every refresh creates the current directory if it is missing; a SecurityException
            // gives a toast and the listing still goes on.
            currentDir.mkdirs();
        } catch (SecurityException ignore) {
            Toast.makeText(getActivity(), R.string.can_not_create_directory, Toast.LENGTH_SHORT).show();
        }

        adapter.clear();
        if (currentDir.exists()) {
            FilenameFilter filenameFilter = (dir, filename) -> {
                File sel = new File(dir, filename);
                // Shows only directories that are writable and not hidden; plain files are left
                // out.
                return sel.isDirectory() && !sel.isHidden() && sel.canWrite();
            };

            String[] fileList = currentDir.list(filenameFilter);
            // list() returns null when the directory cannot be read, which is treated as no
            // children.
            if (fileList == null) {
                fileList = new String[0];
            }
            adapter.addAll(fileList);
        }


        // A filesystem root or a bare relative name has no parent, so no ".." entry is added.
        if (!TextUtils.isEmpty(currentDir.getParent())) {
            adapter.insert("..", 0);
        }

    }
}
