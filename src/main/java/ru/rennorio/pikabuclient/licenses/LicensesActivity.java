/*
 * Lists the license files packed in the app's assets under licenses and shows a file's text in a
 * dialog when its row is tapped. onCreate binds the views, shows the progress wheel and starts a
 * one-shot load of the asset folder listing. The success handler builds the adapter and swaps the
 * wheel for the list. The error handler hides both and shows a snackbar. The subscription is kept
 * in a field so that onDestroy can reach it.
 */
package ru.rennorio.pikabuclient.licenses;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.Callable;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.ext.ProgressWheel;
import ru.rennorio.pikabuclient.ui.BaseActivity;
import ru.rennorio.pikabuclient.ui.ToolbarHost;
import ru.rennorio.pikabuclient.util.FileUtils;

public class LicensesActivity extends BaseActivity implements ToolbarHost {

    @BindView(R.id.progress_bar)
    ProgressWheel progressWheel;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private Disposable subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licenses);
        // This fills the annotated view fields, so every use of progressWheel, recyclerView or
        // toolbar below depends on it running first.
        ButterKnife.bind(this);
        setTranslucentStatusBar(false);

        // The screen starts in the loading state, with only the wheel visible until the listing
        // arrives.
        progressWheel.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        toolbar.setTitle(R.string.activity_licenses_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(v -> finish());

        // List the bundled license files off the main thread, show them on the main thread
        subscription = Single
                .fromCallable((Callable<String[]>) () -> getAssets().list("licenses"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(licenses -> {
                    progressWheel.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // Clicks run on the main thread. The tapped name is joined to the folder, so a
                    // row named X opens licenses/X, and the whole file is read into the dialog
                    // message.
                    LicensesAdapter adapter = new LicensesAdapter(name -> {
                        try {
                            String content = FileUtils.readStream(getAssets().open("licenses/" + name));
                            new AlertDialog.Builder(this).setMessage(content).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Snackbar.make(recyclerView, R.string.str_unexpected_error, Snackbar.LENGTH_LONG).show();
                        }
                    });

                    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                    recyclerView.setAdapter(adapter);
                    // This runs after setAdapter, so its notifyDataSetChanged refreshes the
                    // attached list; the adapter reports zero rows until then.
                    adapter.setLicenses(licenses);
                }, e -> {
                    // On failure neither the wheel nor the list stays visible, and only the
                    // snackbar reports the problem.
                    progressWheel.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    Snackbar.make(recyclerView, R.string.str_unexpected_error, Snackbar.LENGTH_LONG).show();
                });
    }

    @Override
    protected boolean hasOwnTheme() {
        return false;
    }

    /**
     * The load callbacks capture this activity and its views, so the subscription is acted on here
     * when it is non-null and not yet disposed, and the field is then cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }
}
