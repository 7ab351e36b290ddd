package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.RequiredTagEvent;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.exception.CodedApiException;
import ru.rennorio.pikabuclient.data.api.exception.MessageException;
import ru.rennorio.pikabuclient.data.api.model.Tag;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.data.prefs.TagListPreference;
import ru.rennorio.pikabuclient.util.AnimationHelper;

/**
 * Lists popular tags, taken from the disk cache or loaded through the api. Picking one posts a
 * RequiredTagEvent on the bus and closes the dialog. The instance is retained, so the lists,
 * adapter and current load survive activity recreation.
 */
public class PopularTagsDialog extends AppCompatDialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Preference key under which the last loaded tag list is stored on disk.
     */
    private final String cachePrefKey = "_dialog_tags_cache_preference";
    /**
     * Key of the single entry in each adapter row. It must match the "from" array given to
     * SimpleAdapter, or rows show empty text.
     */
    private final String tagKey = "TAG";
    @Inject PikabuApi api;
    TagListPreference tagsCache;
    // Шина событий приложения.
    @Inject com.squareup.otto.Bus eventBus;
    @BindView(android.R.id.empty) View emptyView;
    @BindView(R.id.empty_progress_bar) View emptyViewProgressBar;
    @BindView(R.id.empty_image) View emptyViewImage;
    @BindView(android.R.id.list) ListView listView;
    @BindView(R.id.refresh) ImageButton refreshButton;

    SimpleAdapter adapter;
    /**
     * Bound to the main looper, so posted view updates run on the UI thread after the current
     * callback returns.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    // Текущая загрузка тегов; null, если загрузка не идет.
    Disposable subscription = null;

    /**
     * Kept parallel to tags: row i of the adapter shows tags.get(i). Both lists must change
     * together.
     */
    List<HashMap<String,String>> adapterData = new ArrayList<>();
    List<Tag> tags = new ArrayList<>();

    public PopularTagsDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Экземпляр диалога сохраняется при пересоздании активити.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs on every dialog creation, so injected fields are reassigned after recreation.
        MainApplication.getAppComponent().inject(this);

        // show() rather than create(), so the dialog's content view is installed before
        // ButterKnife looks up its children.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(R.layout.dialog_tags_chooser)
                .show();

        ButterKnife.bind(this, alertDialog);

        // The cache and adapter are reused across recreations of the retained fragment, which
        // keeps already loaded rows on rotation.
        if(tagsCache == null) {
            tagsCache = new TagListPreference(SharedPrefs.getPreferences(getContext()), cachePrefKey);
        }

        if(adapter == null) {
            adapter = new SimpleAdapter(this.getContext(),
                    adapterData,
                    R.layout.item_tag,
                    new String[]{tagKey},
                    new int[]{android.R.id.text1});
        }

        // The ListView is new on each creation, so the retained adapter must be attached again.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Обновляем интерфейс читая возможные объекты в переменных.
        updateViews();

        // Если адаптер пуст начинаем инициализацию.
        if(adapter.getCount() == 0) {
            // Читаем кеш тегов.
            List<Tag> tags = tagsCache.get(null);
            // Если кеш пуст загружаем теги через api.
            if(tags == null) {
                // Only when the cache is empty, so a cached list never causes a network request on
                // opening.
                subscription = fetchTags();
                // Shows the load that just began, as onRefresh does.
                updateViews();
            } else {
                // Заполняем список объектов отображаемых адаптером.
                showTags(tags, false);
            }
        }

        return alertDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position matches the tags index because showTags fills adapterData in the same
        // order.
        eventBus.post(new RequiredTagEvent(tags.get(i)));
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With a retained instance this runs only on final removal, not on rotation. Afterwards
        // isRefreshing reports false.
        if(subscription != null) {
            subscription.dispose();
        }
        subscription = null;
    }

    @OnClick(R.id.refresh)
    public void onRefresh() {
        // Обновлять запросы нельзя если диалог не присоединен к окну или в данный момент идет обновление.
        if(isRefreshing() || !isAdded()) {
            // Ignores repeated taps during a load and taps after the fragment is detached.
            return;
        }
        // Чистим список для отображения тегов.
        adapterData.clear();
        // Both lists are cleared together so adapter positions keep matching tags.
        tags.clear();
        adapter.notifyDataSetChanged();
        // Если подписка не закрыта закрываем.
        if(subscription != null) {
            subscription.dispose();
            subscription = null;
        }
        // Делаем запрос на получение тегов через api.
        subscription = fetchTags();
        // Обновляем интерфейс после очистки ленты и запроса обновления.
        updateViews();
    }

    @OnClick(R.id.add_manual)
    public void onAddTagManual() {
        // Lets the user type a tag name that is not in the list.
        final EditText editText = new EditText(getContext());

        int padding = getResources().getDimensionPixelSize(R.dimen.md_keyline1);
        editText.setPadding(padding, padding, padding, 0);
        new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ).weight = 1;

        new AlertDialog.Builder(getActivity())
                .setTitle(getContext().getString(R.string.tags_adding))
                .setView(editText)
                .setPositiveButton(R.string.str_add, (dialog1, which) -> {
                    // Surrounding spaces are dropped, and a blank or whitespace-only name adds
                    // nothing.
                    String name = editText.getText().toString().trim();
                    if(!TextUtils.isEmpty(name)) {
                        // The keyboard is hidden before dismiss so it does not stay open over the
                        // underlying screen.
                        InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        eventBus.post(new RequiredTagEvent(new Tag(name)));
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.str_cancel, (dialog1, which) -> {})
                .show();

        // Focus and a forced keyboard let the user type at once.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Callers store the returned handle in subscription. That non-null field is what isRefreshing
     * reports.
     */
    private Disposable fetchTags() {
        // Запрос выполняется в фоновом потоке, результат обрабатывается в главном.
        return api.getTags()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tags -> {
                    // Cleared before the isAdded check, so a detached dialog does not stay in the
                    // refreshing state.
                    subscription = null;
                    // Обновление отоброжения только, если фрагмент присоединен к отоброжению.
                    if(!isAdded()) {
                        return;
                    }
                    // Если хоть просто список объектов не null показываем полученные данные интерфейсу.
                    if(tags != null) {
                        // A null list leaves the current rows unchanged.
                        showTags(tags, true);
                    }
                }, throwable -> {
                    // Only the two api exception types show a toast. Any other error just ends the
                    // load and refreshes the views.
                    subscription = null;
                    if (throwable instanceof MessageException) {
                        Toast.makeText(getContext(), getString(R.string.str_network_problem), Toast.LENGTH_SHORT).show();
                    } else if (throwable instanceof CodedApiException) {
                        Toast.makeText(getContext(), getString(R.string.str_api_problem), Toast.LENGTH_SHORT).show();
                    }

                    // With subscription already null, this shows the empty image instead of the
                    // spinner.
                    updateViews();
                }, () -> subscription = null);
    }

    /**
     * Отображает в интерфейсе полученный список популярных тегов.
     * @param tags Список полученных тегов.
     * @param saveCache Сохранять ли полученные теги в кеш
     */
    private void showTags(List<Tag> tags, boolean saveCache) {
        // Сохраняем теги в дисковый кеш, если требуется это.
        if(saveCache) {
            // Only freshly fetched lists are written. Lists read from the cache are not written
            // back.
            tagsCache.set(tags);
        }
        // Устанавливаем полученные теги для дальнейшей обработки.
        this.tags = tags;
        // Очищаем список теги для отображения.
        adapterData.clear();
        // Заполняем список объектов отображаемых адаптером.
        for (Tag tag : tags) {
            // Capacity 1: each row holds only the tagKey entry.
            HashMap<String, String> tagHashMap = new HashMap<>(1);
            tagHashMap.put(tagKey, tag.getName());
            adapterData.add(tagHashMap);
        }
        // Уведомляем адаптер что данные изменились.
        adapter.notifyDataSetChanged();
        // Обновляем интерфейс.
        handler.post(() -> updateViews());
    }

    /**
     * Обновляем интерфейс, в зависимости от наличия данных в адаптере и процессе обновления взависимости от переменных класса.
     * */
    private void updateViews() {
        // Диалог должен быть присоединен к активити.
        if(!this.isAdded()) {
            // After detachment the bound views may belong to a dialog that is gone.
            return;
        }
        // В зависимости от того идет ли процесс обновления данных или адаптер не пуст покажем список или сообщение о пустоце.
        boolean showList = !isRefreshing() && adapter.getCount() > 0;
        // The list is visible only when idle and non-empty. Loading with rows still present shows
        // the empty view with the spinner.
        listView.setVisibility((showList ? View.VISIBLE : View.GONE));
        emptyView.setVisibility((showList ? View.GONE : View.VISIBLE));
        // Тоже самое для прогресс бара в режиме пустоты.
        if(!showList && !isRefreshing()) {
            // INVISIBLE keeps the layout space, so the empty view does not jump when switching
            // between image and spinner.
            emptyViewImage.setVisibility(View.VISIBLE);
            emptyViewProgressBar.setVisibility(View.INVISIBLE);
        } else {
            emptyViewImage.setVisibility(View.INVISIBLE);
            emptyViewProgressBar.setVisibility(View.VISIBLE);
        }
        // Показать прогресс бара или спрятать прогресс бар на кнопке обновления.
        if(isRefreshing()) {
            // The refresh button rotates for exactly as long as isRefreshing is true.
            AnimationHelper.startRotation(this.getContext(), refreshButton, R.anim.rotate);
        } else {
            AnimationHelper.stopAnimation(refreshButton);
        }
    }

    /**
     * Проверяет идет ли обновление данных.
     * @return Если результат true - обновление идет, иначе завершено или не начиналось.
     */
    private boolean isRefreshing() {
        // Every path that ends a load must null subscription, or the dialog stays in the loading
        // state.
        return subscription != null;
    }
}
