/*
 * Lets the user pick a favourites category for one post and saves the post there. show passes the
 * post id in the arguments, and onCreate reads it and injects the API and event bus. onShow binds
 * the views, shows a progress state and requests the categories. One category is saved at once,
 * none shows a message, and several fill a list whose row clicks save to that category. Request
 * errors show a message chosen by exception type, and every request sits in one
 * CompositeDisposable that is cleared when the view and the fragment are destroyed.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.otto.Bus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.FavoriteEvent;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.exception.ApiException;
import ru.rennorio.pikabuclient.data.api.exception.MessageException;
import ru.rennorio.pikabuclient.data.api.model.FavoriteCategory;

public class FavoriteCategoriesDialog extends AppCompatDialogFragment implements DialogInterface.OnShowListener {

    /**
     * Both injected in onCreate, before onShow starts any request.
     */
    PikabuApi favoritesApi;
    Bus eventBus;

    /**
     * Holds the category request and any save request; clear() leaves it usable, so later requests
     * can still be added.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private Unbinder unbinder;

    @BindView(android.R.id.empty)
    View emptyView;

    @BindView(android.R.id.list)
    RecyclerView recyclerView;

    @BindView(R.id.empty_progress_bar)
    View emptyProgressBar;

    @BindView(R.id.empty_message)
    TextView emptyTextView;

    private SimpleAdapter adapter;

    /**
     * Read from the arguments in onCreate and sent with every save and FavoriteEvent.
     */
    private int postId;

    public static void show(FragmentManager fragmentManager, int postId) {
        FavoriteCategoriesDialog dialog = new FavoriteCategoriesDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("arg-post-id", postId);
        dialog.setArguments(bundle);

        dialog.show(fragmentManager, FavoriteCategoriesDialog.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getInt yields 0 for a missing key, so the dialog has to be opened through show() to
        // carry a real post id.
        postId = getArguments().getInt("arg-post-id");
        MainApplication.getAppComponent().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(R.layout.dialog_favorite_categories)
                .create();

        // create() does not inflate the layout yet, so binding and loading wait for onShow.
        dialog.setOnShowListener(this);

        return dialog;
    }

    /**
     * Both outcomes post a FavoriteEvent for postId, with true flags on success and false on
     * error, then call dismiss().
     */
    private void addToFavorite(FavoriteCategory category) {
        // Released with the view, like the category request, so no result reaches a gone dialog.
        disposables.add(favoritesApi.savePost(category, postId)
                .subscribe(result -> {
                    eventBus.post(new FavoriteEvent(postId, true, FavoriteEvent.FavoriteAction.AddToFavorite, true));
                    dismiss();
                }, error -> {
                    eventBus.post(new FavoriteEvent(postId, false, FavoriteEvent.FavoriteAction.AddToFavorite, false));
                    dismiss();
                }));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // clear() disposes pending requests but, unlike dispose(), keeps the container open for
        // requests that onShow adds later.
        disposables.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbind view; nothing was bound if the dialog was never shown
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Clear adapter
        adapter = null;
        disposables.clear();
    }

    /**
     * Loading state: the empty container shows only its progress bar while the list stays hidden.
     */
    private void showLoading() {
        emptyView.setVisibility(View.VISIBLE);
        emptyProgressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
    }

    /**
     * Message state: the same container shows the text instead of the progress bar.
     */
    private void showMessage(String message) {
        emptyView.setVisibility(View.VISIBLE);
        emptyProgressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.VISIBLE);
        emptyTextView.setText(message);
    }

    /**
     * Only the container and the list change here; the progress bar and text keep their last
     * visibility.
     */
    private void showContent() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The dialog's views exist only once it is shown, so binding happens here; the returned
        // unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this, getDialog());
        showLoading();

        Disposable subscription = favoritesApi.getFavoriteCategories()
                .subscribe(categories -> {
                    // Exactly one category is saved at once. Zero categories shows a message.
                    if (categories.size() == 1) {
                        addToFavorite(categories.get(0));
                    } else if (categories.isEmpty()) {
                        showMessage(getString(R.string.str_no_favorite_categories));
                    } else {
                        showContent();
                        adapter = new SimpleAdapter(categories);
                        // Each row click saves to that category, and addToFavorite then dismisses
                        // the dialog.
                        adapter.setCategoryClickListener(category -> addToFavorite(category));
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        recyclerView.setAdapter(adapter);
                    }
                }, throwable -> {
                    String message;
                    // MessageException is tested first, so an error that is both a
                    // MessageException and an ApiException gets the network message; any other
                    // error gets the generic one.
                    if (throwable instanceof MessageException) {
                        message = getString(R.string.str_network_problem);
                    } else if (throwable instanceof ApiException) {
                        message = getString(R.string.str_api_problem);
                    } else {
                        message = getString(R.string.str_unexpected_error);
                    }

                    showMessage(message);
                });

        disposables.add(subscription);
    }

    /**
     * Lists the categories as "title (count)" rows and reports a tapped row's category to the
     * listener set by setCategoryClickListener.
     */
    public static class SimpleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<FavoriteCategory> categories;

        public interface OnCategoryClickListener {
            void onCategoryClick(FavoriteCategory category);
        }

        private OnCategoryClickListener categoryClickListener;

        public SimpleAdapter(List<FavoriteCategory> categories) {
            this.categories = categories;
        }

        public void setCategoryClickListener(OnCategoryClickListener categoryClickListener) {
            this.categoryClickListener = categoryClickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View root = inflater.inflate(R.layout.item_selectable_line, parent, false);
            return new Holder(root);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            Holder holder = (Holder) viewHolder;

            final FavoriteCategory category = categories.get(position);
            // Locale.ROOT keeps the number format the same on every device locale; a category
            // titled "Cats" with count 12 shows as "Cats (12)".
            holder.textView.setText(String.format(Locale.ROOT, "%s (%d)", category.getTitle(), category.getCount()));
            // The listener is read at click time, so a tap before setCategoryClickListener does
            // nothing.
            holder.itemView.setOnClickListener(v -> {
                if (categoryClickListener != null) {
                    categoryClickListener.onCategoryClick(category);
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        /**
         * Holds the row's text1 view, bound in the constructor through
         * FavoriteCategoriesDialog$SimpleAdapter$Holder_ViewBinding.
         */
        public static class Holder extends RecyclerView.ViewHolder {

            @BindView(android.R.id.text1)
            TextView textView;

            public Holder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
