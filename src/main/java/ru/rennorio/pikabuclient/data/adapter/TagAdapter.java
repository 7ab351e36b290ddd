/*
 * Tag spinner adapter that keeps two lists: visibleTags, the rows shown, and selectedTags, the
 * subset the user chose, which is saved to shared preferences on each change. On creation both
 * lists start from the saved selection, so every initial row is selected. Drop-down rows show a
 * close icon for selected tags and an add icon for the rest. Adding a tag moves it up to just
 * after the selected block, removing it drops it from both lists, and each change is reported to
 * the TagListener.
 */
package ru.rennorio.pikabuclient.data.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.api.model.Tag;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.data.prefs.TagListPreference;

public class TagAdapter extends BaseAdapter {

    private final Context context;
    private final String title;
    private final List<Tag> visibleTags;
    private final List<Tag> selectedTags;
    private final TagListPreference cachedTags;
    private TagListener listener;

    public TagAdapter(Context context, String placeHolder) {
        this.context = context;
        this.title = placeHolder;
        // The key is built from the class name, so every TagAdapter instance reads and writes the
        // same saved selection.
        cachedTags = new TagListPreference(SharedPrefs.getPreferences(context), TagAdapter.class.getSimpleName() + "_cached_fragment_tags");
        // An empty list is passed as the default for when nothing has been saved yet.
        selectedTags = cachedTags.get(new ArrayList<Tag>(0));
        // A separate copy, so reordering visible rows does not reorder the saved selection.
        visibleTags = new ArrayList<>(selectedTags);
    }

    public int getCount() {
        return visibleTags.size();
    }

    public Tag getTag(int position) {
        return visibleTags.get(position);
    }

    public Object getItem(int position) {
        return getTag(position);
    }

    public long getItemId(int position) {
        // Ids come from the tag's hashCode rather than its position; an out-of-range position
        // gives -1.
        return position < visibleTags.size() ? visibleTags.get(position).hashCode() : -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout
                    .spinner_actionbar, parent, false);
        }
        // задаем необходимые параметры
        final Tag item = getTag(position);
        TextView label = view.findViewById(android.R.id.text1);
        // The closed spinner always shows the placeholder title on the first line and the current
        // tag's name on the second.
        label.setText(title);
        label = view.findViewById(android.R.id.text2);
        label.setText(item.getName());
        return view;
    }

    public View getDropDownView(int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_spinner_tag, parent, false);
        }

        Tag tag = getTag(position);

        TextView label = ButterKnife.findById(view, android.R.id.text1);
        label.setText(getTag(position).getName());

        AppCompatImageView actionView = ButterKnife.findById(view, R.id.tag_action);
        if (selectedTags.contains(tag)) {
            actionView.setImageResource(R.drawable.ic_close_white_24dp);
            // The listeners read the tag from the view's tag, set below, so a recycled row acts on
            // the tag it shows now and not the one it was built for.
            actionView.setOnClickListener(v -> removeTag((Tag) v.getTag()));
        } else {
            actionView.setImageResource(R.drawable.ic_add_white_24dp);
            actionView.setOnClickListener(v -> {
                Tag selectedTag = (Tag) v.getTag();
                // Taken before the move so the listener can report both the old and the new
                // position.
                int oldTagIndex = visibleTags.indexOf(selectedTag);
                selectedTags.add(selectedTag);
                cachedTags.set(selectedTags);
                // переносим выбранный тэг перед первым невыбранным
                for (int i = 0; i < visibleTags.size(); i++) {
                    // Example: visible [A, B, C] with only A selected; adding C makes the
                    // selection [A, C]. At i = 1, B is the first unselected tag, so C moves there,
                    // giving [A, C, B], and the listener gets new position 1 and old position 2.
                    // If every tag is selected, nothing moves.
                    Tag tag1 = visibleTags.get(i);
                    if (!selectedTags.contains(tag1)) {
                        visibleTags.remove(selectedTag);
                        visibleTags.add(i, selectedTag);
                        break;
                    }
                }
                if (listener != null) {
                    listener.onTagSelected(selectedTag, visibleTags.indexOf(selectedTag), oldTagIndex);
                }
                notifyDataSetChanged();
            });
        }
        actionView.setTag(tag);
        return view;

    }

    public void setListener(TagListener listener) {
        this.listener = listener;
    }

    /**
     * Appends without notifying observers; a selected tag is also saved at once.
     */
    public void addTag(Tag tag, boolean isSelected) {
        visibleTags.add(tag);
        if (isSelected) {
            selectedTags.add(tag);
            cachedTags.set(selectedTags);
        }
    }

    /**
     * Matches by name, unlike the selection checks and removeTag, which compare Tag objects.
     */
    public boolean containsTag(Tag fragmentTag) {
        for(Tag tag : visibleTags) {
            if (tag.getName().equals(fragmentTag.getName())) return true;
        }
        return false;
    }

    public int indexOfTag(Tag fragmentTag) {
        for(Tag tag : visibleTags) {
            // Returns the index of the first tag with that name, or -1 if there is none.
            if (tag.getName().equals(fragmentTag.getName())) return visibleTags.indexOf(tag);
        }
        return -1;
    }

    public void removeTag(Tag tag) {
        // Read before removal so the listener gets the position the tag had, or -1 if it was not
        // shown; preferences are rewritten only when the tag was actually selected.
        int index = visibleTags.indexOf(tag);
        visibleTags.remove(tag);
        if (selectedTags.remove(tag)) {
            cachedTags.set(selectedTags);
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onTagRemoved(tag, index);
        }
    }

    public interface TagListener {
        void onTagSelected(Tag tag, int newPosition, int oldPosition);
        void onTagRemoved(Tag tag, int position);
    }
}
