/*
 * Renders the navigation drawer as a scrollable vertical list: an optional header row kept at the
 * top, followed by entry rows. Each row is inflated from a layout chosen by its entry's type and
 * tagged with that entry. The tag links views to data: lookups by section, selection and click
 * callbacks all read the entry back from it. At most one row is highlighted at a time, tracked in
 * selectedView. Taps go to a single NavigationClickListener when one is set, and the header's
 * colours come from its avatar's palette.
 */
package ru.rennorio.pikabuclient.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.navigation.entries.NavigationEntry;
import ru.rennorio.pikabuclient.navigation.entries.NavigationHeader;

import java.util.ArrayList;
import java.util.List;

public class NavigationListView extends NestedScrollView {
    /**
     * Callbacks for taps. Every handler in this view checks for a null listener, so taps before
     * setClickListener are ignored.
     */
    interface NavigationClickListener {
        void onHeaderClick(NavigationHeader item);

        void onItemClick(NavigationEntry item);

        void onSettingsClick();
    }
    private NavigationClickListener clickListener;
    private LinearLayout listContainer;
    private LayoutInflater inflater;

    private View headerView = null;
    /**
     * Entry rows in display order, kept in step with listContainer's children other than the
     * header. The removal methods update both.
     */
    private List<View> itemViews = new ArrayList<>();
    /**
     * The highlighted row, or null. clearSelection uses it to undo the highlight on exactly that
     * row.
     */
    private View selectedView;

    public NavigationListView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public NavigationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public NavigationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * NestedScrollView takes a single child, so every row goes into this one vertical
     * LinearLayout. The layout's attributes (id, padding, background) stay on this view alone.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        listContainer = new LinearLayout(context);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        addView(listContainer);
        inflater = LayoutInflater.from(listContainer.getContext());
    }

    public void setClickListener(NavigationClickListener listener) {
        clickListener = listener;
    }

    public void setHeader(NavigationHeader item) {
        // Only one header is allowed, so removeHeader must run before a new one can be set.
        if(headerView != null) {
            throw new IllegalStateException("Header already exists");
        }

        headerView = inflater.inflate(R.layout.navigator_header, listContainer, false);
        bindHeaderView(headerView, item);
        // Index 0 puts the header above any rows already present, so it may be set before or after
        // setItems.
        listContainer.addView(headerView, 0);

        // The header's click listener reads this tag when tapped, so it must be in place before
        // the first tap.
        headerView.setTag(item);
    }

    public void setItems(List<NavigationEntry> items) {
        // Clearing first makes a repeated setItems replace the rows instead of appending to them;
        // the header is left in place.
        removeAllItems();

        for(NavigationEntry item : items) {
            addItemView(item);
        }
    }

    public void addItem(NavigationEntry item) {
        addItemView(item);
    }

    public boolean containsItem(NavigationSection partition) {
        for(View view : itemViews) {
            // Rows are matched by comparing their entry's group with the section by identity. The
            // cast holds because addItemView tags every tracked view with its entry.
            if(((NavigationEntry)view.getTag()).getGroup() == partition) {
                return true;
            }
        }

        return false;
    }

    public void removeItem(NavigationSection partition) {
        for(View view : itemViews) {
            if(((NavigationEntry)view.getTag()).getGroup() == partition) {
                listContainer.removeView(view);
                // Only the first matching row is removed. The break also ends the loop right after
                // the list is changed.
                itemViews.remove(view);
                break;
            }
        }
    }

    public void removeHeader() {
        if(headerView != null) {
            listContainer.removeView(headerView);
            headerView = null;
        }
    }

    public void removeAllItems() {
        // Views are removed one by one rather than clearing the container, so the header, which is
        // not in itemViews, stays.
        for(View view : itemViews) {
            listContainer.removeView(view);
        }

        itemViews.clear();
    }

    public void setItemSelected(NavigationSection partition) {
        // Clearing first keeps at most one row highlighted and undoes its alpha change before
        // another row gets one.
        clearSelection();

        for(View view : itemViews) {
            NavigationEntry item = (NavigationEntry)view.getTag();

            if(item.getGroup() == partition) {
                activateItemView(view, item);
                selectedView = view;
                // Only the first row whose group matches is highlighted; if none matches, no row
                // stays selected.
                break;
            }
        }
    }

    public void clearSelection() {
        if(selectedView != null) {
            deactivateItemView(selectedView, (NavigationEntry) selectedView.getTag());
            selectedView = null;
        }
    }

    private void addItemView(NavigationEntry item) {
        View itemView = createItemView(item);
        // The tag is set before binding so the click handler and later lookups can read the entry
        // from the view.
        itemView.setTag(item);

        bindItemView(itemView, item);

        listContainer.addView(itemView);
        itemViews.add(itemView);
    }

    private View createItemView(NavigationEntry item) {
        View view;

        // Type 3 is inflated as a group title and type 1 as a section row; any other type throws.
        // bindItemView splits on the same two values.
        switch (item.getType()) {
            case 3: // group title
                view = inflater.inflate(R.layout.navigator_group_title, listContainer, false);
                break;
            case 1: // partition item
                view = inflater.inflate(R.layout.navigator_item, listContainer, false);
                break;
            default:
                throw new IllegalStateException("Unknown NavigatorItem type");
        }

        return view;
    }

    private void bindItemView(View view, NavigationEntry item) {
        switch (item.getType()) {
            case 3: // group title
                TextView titleText = ButterKnife.findById(view, R.id.titleText);
                titleText.setText(item.getTitleResId());
                break;
            case 1: // partition item
                TextView textView = ButterKnife.findById(view, R.id.titleText);
                ImageView imageView = ButterKnife.findById(view, R.id.image);

                textView.setText(item.getTitleResId());
                imageView.setImageResource(item.getIconResId());
                break;
            default:
                throw new IllegalStateException("Unknown NavigatorItem type");
        }

        // The entry is read from the tapped view's tag at click time rather than captured here.
        // Group titles get this listener too and report their own entry.
        view.setOnClickListener(v -> {
            if(clickListener != null) {
                clickListener.onItemClick((NavigationEntry)v.getTag());
            }
        });
    }

    private void bindHeaderView(View view, NavigationHeader item) {
        final ImageView imageView = ButterKnife.findById(view, R.id.header_image);
        final TextView textView = ButterKnife.findById(view, R.id.header_text);
        final ImageButton imageButton = ButterKnife.findById(view, R.id.header_settings_button);
        final View headerLayout = ButterKnife.findById(view, R.id.header_container);


        textView.setText(item.getTitle());

        // onResourceReady below receives the drawable only when the load succeeds.
        Glide.with(view.getContext())
                .load(item.getAvatarUrl())
                .error(R.drawable.ic_noavatar)
                .placeholder(R.drawable.ic_noavatar)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        imageView.setImageDrawable(resource);

                        // The header is tinted only when the loaded resource is a GlideBitmapDrawable. Other
                        // resources are shown untinted.
                        if (resource instanceof GlideBitmapDrawable) {
                            // tint the header from the avatar's palette
                            Palette.from(((GlideBitmapDrawable) resource).getBitmap())
                                    .generate(palette -> {
                                        // Palette generation runs in the background, and this
                                        // callback runs when it finishes. Each getter returns
                                        // white when its swatch is missing, so white means "no
                                        // colour" and that view keeps its style. A swatch that is
                                        // exactly white is skipped in the same way.
                                        if (imageButton != null) {
                                            int vibrant = palette.getVibrantColor(Color.WHITE);
                                            if (vibrant != Color.WHITE) {
                                                textView.setTextColor(vibrant);
                                            }

                                            // The dark vibrant swatch becomes the header
                                            // background, while the vibrant swatch colours both
                                            // the title text and the settings icon.
                                            vibrant = palette.getDarkVibrantColor(Color.WHITE);
                                            if (vibrant != Color.WHITE) {
                                                headerLayout.setBackgroundColor(vibrant);
                                            }

                                            vibrant = palette.getVibrantColor(Color.WHITE);
                                            if (vibrant != Color.WHITE) {
                                                Drawable icon = imageButton.getDrawable();
                                                // mutate() gives this icon its own drawable state,
                                                // so the colour does not appear on other views that
                                                // share the resource. The tint goes to the wrapper,
                                                // which carries it below API 21.
                                                Drawable wrapDrawable = DrawableCompat.wrap(icon.mutate());
                                                DrawableCompat.setTint(wrapDrawable, vibrant);
                                                imageButton.setImageDrawable(wrapDrawable);
                                            }
                                        }
                                    });
                        }
                    }
                });

        // The settings button has its own listener, so a tap on it reports onSettingsClick rather
        // than onHeaderClick.
        imageButton.setOnClickListener((v) -> {
            if (clickListener != null) {
                clickListener.onSettingsClick();
            }
        });

        view.setOnClickListener((v) -> {
            if (clickListener != null) {
                clickListener.onHeaderClick((NavigationHeader) v.getTag());
            }
        });
    }

    private void activateItemView(View view, NavigationEntry item) {
        // Only section rows (type 1) get the highlight; group titles are left unchanged.
        if(item.getType() != 1) {
            return;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Alpha 34 of 255 is about 13 percent, a faint white layer over the row. Background
            // changes are made only from API 16, where View.setBackground, used in
            // deactivateItemView, exists.
            view.setBackgroundColor(Color.argb(34, 255, 255, 255));
        }

        TextView text = ButterKnife.findById(view, R.id.titleText);
        // The 0.4 added here is subtracted in deactivateItemView, and the two must stay paired or
        // the text alpha drifts. For example, 0.6 becomes 1.0 when selected and returns to 0.6
        // when deselected.
        text.setAlpha(text.getAlpha() + 0.4f);
    }

    private void deactivateItemView(View view, NavigationEntry item) {
        if(item.getType() != 1) {
            return;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Null removes the highlight along with any background the row had before activation.
            view.setBackground(null);
        }

        TextView text = ButterKnife.findById(view, R.id.titleText);
        text.setAlpha(text.getAlpha() - 0.4f);
    }
}
