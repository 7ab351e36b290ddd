/*
 * Builds the app's dependency graph from an AppModule and a NavigatorModule and serves it.
 * initialize wraps each module factory in DoubleCheck, so each dependency is created on first
 * request and the same instance is returned afterwards. The getters and the inject helpers all
 * read these providers. Each public inject overload forwards to a private helper that calls
 * per-class injector methods to set the target's fields. Instances come only from builder(), which
 * requires an AppModule and supplies a default NavigatorModule.
 */
package ru.rennorio.pikabuclient;

import android.content.Context;

import com.squareup.otto.Bus;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.services.CheckNewVersionService;
import ru.rennorio.pikabuclient.services.CheckNewVersionServiceInjector;
import ru.rennorio.pikabuclient.services.InternetPostService;
import ru.rennorio.pikabuclient.services.InternetPostServiceInjector;
import ru.rennorio.pikabuclient.services.OfflinePostDownloadService;
import ru.rennorio.pikabuclient.services.OfflinePostDownloadServiceInjector;
import ru.rennorio.pikabuclient.ui.AuthorizationWebViewActivity;
import ru.rennorio.pikabuclient.ui.AuthorizationWebViewActivityInjector;
import ru.rennorio.pikabuclient.ui.CommentsActivity;
import ru.rennorio.pikabuclient.ui.CommentsActivityInjector;
import ru.rennorio.pikabuclient.ui.ImageBrowsingActivity;
import ru.rennorio.pikabuclient.ui.ImageBrowsingActivityInjector;
import ru.rennorio.pikabuclient.ui.MainActivity;
import ru.rennorio.pikabuclient.ui.MainActivityInjector;
import ru.rennorio.pikabuclient.ui.dialogs.AdFreePurchaseDialog;
import ru.rennorio.pikabuclient.ui.dialogs.AdFreePurchaseDialogInjector;
import ru.rennorio.pikabuclient.ui.dialogs.AppUpdateDialog;
import ru.rennorio.pikabuclient.ui.dialogs.AppUpdateDialogInjector;
import ru.rennorio.pikabuclient.ui.dialogs.CommentTextSizeDialog;
import ru.rennorio.pikabuclient.ui.dialogs.CommentTextSizeDialogInjector;
import ru.rennorio.pikabuclient.ui.dialogs.DialogStorageSubscription;
import ru.rennorio.pikabuclient.ui.dialogs.DialogStorageSubscriptionInjector;
import ru.rennorio.pikabuclient.ui.dialogs.DirectorySelectorDialog;
import ru.rennorio.pikabuclient.ui.dialogs.DirectorySelectorDialogInjector;
import ru.rennorio.pikabuclient.ui.dialogs.FavoriteCategoriesDialog;
import ru.rennorio.pikabuclient.ui.dialogs.FavoriteCategoriesDialogInjector;
import ru.rennorio.pikabuclient.ui.dialogs.LoginDialog;
import ru.rennorio.pikabuclient.ui.dialogs.LoginDialogInjector;
import ru.rennorio.pikabuclient.ui.dialogs.PopularTagsDialog;
import ru.rennorio.pikabuclient.ui.dialogs.PopularTagsDialogInjector;
import ru.rennorio.pikabuclient.ui.dialogs.PostTextSizeDialog;
import ru.rennorio.pikabuclient.ui.dialogs.PostTextSizeDialogInjector;
import ru.rennorio.pikabuclient.ui.dialogs.PostVisibilityModeDialog;
import ru.rennorio.pikabuclient.ui.dialogs.PostVisibilityModeDialogInjector;
import ru.rennorio.pikabuclient.ui.dialogs.StoragePostsCountDialog;
import ru.rennorio.pikabuclient.ui.dialogs.StoragePostsCountDialogInjector;
import ru.rennorio.pikabuclient.ui.fragments.ProfileFragment;
import ru.rennorio.pikabuclient.ui.fragments.ProfileFragmentInjector;
import ru.rennorio.pikabuclient.ui.fragments.StreamFragment2;
import ru.rennorio.pikabuclient.ui.fragments.StreamFragmentInjector;
import ru.rennorio.pikabuclient.ui.fragments.TagsFragment;
import ru.rennorio.pikabuclient.ui.fragments.TagsFragmentInjector;
import ru.rennorio.pikabuclient.ui.fragments.ToolbarFragment;
import ru.rennorio.pikabuclient.ui.fragments.ToolbarFragmentInjector;

public final class AppComponentImpl implements AppComponent {
  /**
   * All six providers are assigned once in initialize, called from the constructor, so none is
   * null once build() has returned.
   */
  private Provider<Context> contextProvider;

  private Provider<PikabuApi> apiProvider;

  private Provider<Bus> busProvider;

  private Provider<SharedPrefs> preferencesProvider;

  private Provider<AppSettings> settingsProvider;

  private Provider<Navigator> navigatorProvider;

  /**
   * Private, so construction goes through AppComponentBuilder.build(), which has already checked
   * the modules.
   */
  private AppComponentImpl(AppComponentBuilder builder) {
    initialize(builder);
  }

  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  /**
   * Context, api, bus, preferences and settings come from the app module. Only the navigator comes
   * from the navigator module.
   */
  private void initialize(final AppComponentBuilder builder) {
    // DoubleCheck keeps the first value the factory yields and returns it on every later get(),
    // although the factories themselves call the module each time; this wrapping is what makes
    // these app-wide singletons.
    this.contextProvider =
        DoubleCheck.provider(ProvideContextFactory.create(builder.appModule));

    this.apiProvider =
        DoubleCheck.provider(ProvideApiFactory.create(builder.appModule));

    // AppModule.provideBus builds a new Bus per call, so this wrapper is what gives every injected
    // class the same bus; with separate buses, events posted in one class would not reach
    // subscribers registered on another.
    this.busProvider =
        DoubleCheck.provider(ProvideBusFactory.create(builder.appModule));

    this.preferencesProvider =
        DoubleCheck.provider(ProvideStorageFactory.create(builder.appModule));

    this.settingsProvider =
        DoubleCheck.provider(ProvideSettingsFactory.create(builder.appModule));

    // The navigator is the only dependency taken from navigatorModule, which build() fills with a
    // default when the caller set none.
    this.navigatorProvider =
        DoubleCheck.provider(ProvideNavigatorFactory.create(builder.navigatorModule));

  }

  @Override
  public Context getContext() {
    // The getters read the cached providers, so the first call runs the module method and later
    // calls return the same object.
    return contextProvider.get();
  }

  @Override
  public PikabuApi getApiService() {
    return apiProvider.get();
  }

  @Override
  public Bus getBus() {
    return busProvider.get();
  }

  @Override
  public SharedPrefs getPreferences() {
    return preferencesProvider.get();
  }

  @Override
  public AppSettings getSettings() {
    return settingsProvider.get();
  }

  @Override
  public Navigator getNavigator() {
    return navigatorProvider.get();
  }

  /**
   * Each overload delegates to a private helper named after its target type.
   */
  @Override
  public void inject(MainActivity target) {
    injectMainActivity(target);
  }

  @Override
  public void inject(TagsFragment target) {
    injectTagsFragment(target);
  }

  @Override
  public void inject(StreamFragment2 target) {
    injectStreamFragment2(target);
  }

  @Override
  public void inject(ToolbarFragment target) {
    injectToolbarFragment(target);
  }

  @Override
  public void inject(LoginDialog target) {
    injectLoginDialog(target);
  }

  @Override
  public void inject(ProfileFragment.LogoutDialogFragment target) {
    injectLogoutDialogFragment(target);
  }

  @Override
  public void inject(AdFreePurchaseDialog target) {
    injectAdFreePurchaseDialog(target);
  }

  @Override
  public void inject(InternetPostService target) {
    injectInternetPostService(target);
  }

  @Override
  public void inject(CommentTextSizeDialog target) {
    injectCommentTextSizeDialog(target);
  }

  @Override
  public void inject(DirectorySelectorDialog target) {
    injectDirectorySelectorDialog(target);
  }

  @Override
  public void inject(StoragePostsCountDialog target) {
    injectStoragePostsCountDialog(target);
  }

  @Override
  public void inject(DialogStorageSubscription target) {
    injectDialogStorageSubscription(target);
  }

  @Override
  public void inject(PostTextSizeDialog target) {
    injectPostTextSizeDialog(target);
  }

  @Override
  public void inject(PopularTagsDialog target) {
    injectPopularTagsDialog(target);
  }

  @Override
  public void inject(CommentsActivity target) {
    injectCommentsActivity(target);
  }

  @Override
  public void inject(OfflinePostDownloadService target) {
    injectOfflinePostDownloadService(target);
  }

  @Override
  public void inject(CheckNewVersionService target) {
    injectCheckNewVersionService(target);
  }

  @Override
  public void inject(AppUpdateDialog target) {
    injectAppUpdateDialog(target);
  }

  @Override
  public void inject(ImageBrowsingActivity target) {
    injectImageBrowsingActivity(target);
  }

  @Override
  public void inject(PostVisibilityModeDialog target) {
    injectPostVisibilityModeDialog(target);
  }

  @Override
  public void inject(FavoriteCategoriesDialog target) {
    injectFavoriteCategoriesDialog(target);
  }

  @Override
  public void inject(AuthorizationWebViewActivity target) {
    injectAuthorizationWebViewActivity(target);
  }

  /**
   * MainActivity receives the bus, api and preferences. Each injector call reads its provider again.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    // Repeated get() calls on these DoubleCheck providers return the same cached objects, so the
    // order of these calls does not change which instances MainActivity receives.
    MainActivityInjector.injectBus(instance, busProvider.get());
    MainActivityInjector.injectApi(instance, apiProvider.get());
    MainActivityInjector.injectPreferences(instance, preferencesProvider.get());
    // Returns the instance it was given; the public overloads ignore this value.
    return instance;
  }

  private TagsFragment injectTagsFragment(TagsFragment instance) {
    // The ToolbarFragment injections run first, then TagsFragment's own injector sets its bus;
    // both bus calls pass the same cached Bus.
    ToolbarFragmentInjector.injectBus(instance, busProvider.get());
    ToolbarFragmentInjector.injectPreferences(instance, preferencesProvider.get());
    TagsFragmentInjector.injectBus(instance, busProvider.get());
    return instance;
  }

  /**
   * Same pattern as TagsFragment: the toolbar-level bus and preferences come first, then the api
   * and bus through StreamFragmentInjector.
   */
  private StreamFragment2 injectStreamFragment2(StreamFragment2 instance) {
    ToolbarFragmentInjector.injectBus(instance, busProvider.get());
    ToolbarFragmentInjector.injectPreferences(instance, preferencesProvider.get());
    StreamFragmentInjector.injectApi(instance, apiProvider.get());
    StreamFragmentInjector.injectBus(instance, busProvider.get());
    return instance;
  }

  private ToolbarFragment injectToolbarFragment(ToolbarFragment instance) {
    // Only the toolbar-level pair; TagsFragment and StreamFragment2 repeat these two calls before
    // adding their own.
    ToolbarFragmentInjector.injectBus(instance, busProvider.get());
    ToolbarFragmentInjector.injectPreferences(instance, preferencesProvider.get());
    return instance;
  }

  private LoginDialog injectLoginDialog(LoginDialog instance) {
    // LoginDialog gets the bus and the same cached PikabuApi used everywhere else.
    LoginDialogInjector.injectBus(instance, busProvider.get());
    LoginDialogInjector.injectApi(instance, apiProvider.get());
    return instance;
  }

  private ProfileFragment.LogoutDialogFragment injectLogoutDialogFragment(ProfileFragment.LogoutDialogFragment instance) {
    // The nested LogoutDialogFragment is filled through ProfileFragmentInjector, with the bus and
    // the api.
    ProfileFragmentInjector.injectBus(instance, busProvider.get());
    ProfileFragmentInjector.injectApi(instance, apiProvider.get());
    return instance;
  }

  private AdFreePurchaseDialog injectAdFreePurchaseDialog(AdFreePurchaseDialog instance) {
    AdFreePurchaseDialogInjector.injectBus(instance, busProvider.get());
    return instance;
  }

  /**
   * injectBus is given the value from busProvider.
   */
  private InternetPostService injectInternetPostService(InternetPostService instance) {
    InternetPostServiceInjector.injectBus(instance, busProvider.get());
    return instance;
  }

  private CommentTextSizeDialog injectCommentTextSizeDialog(CommentTextSizeDialog instance) {
    CommentTextSizeDialogInjector.injectBus(instance, busProvider.get());
    // The two text size dialogs are the only targets given AppSettings, each next to the bus.
    CommentTextSizeDialogInjector.injectSettings(instance, settingsProvider.get());
    return instance;
  }

  private DirectorySelectorDialog injectDirectorySelectorDialog(DirectorySelectorDialog instance) {
    // DirectorySelectorDialog, StoragePostsCountDialog, DialogStorageSubscription and
    // AdFreePurchaseDialog each receive the bus alone.
    DirectorySelectorDialogInjector.injectBus(instance, busProvider.get());
    return instance;
  }

  private StoragePostsCountDialog injectStoragePostsCountDialog(StoragePostsCountDialog instance) {
    StoragePostsCountDialogInjector.injectBus(instance, busProvider.get());
    return instance;
  }

  private DialogStorageSubscription injectDialogStorageSubscription(DialogStorageSubscription instance) {
    DialogStorageSubscriptionInjector.injectBus(instance, busProvider.get());
    return instance;
  }

  private PostTextSizeDialog injectPostTextSizeDialog(PostTextSizeDialog instance) {
    PostTextSizeDialogInjector.injectBus(instance, busProvider.get());
    PostTextSizeDialogInjector.injectSettings(instance, settingsProvider.get());
    return instance;
  }

  /**
   * injectApi is given the API service.
   */
  private PopularTagsDialog injectPopularTagsDialog(PopularTagsDialog instance) {
    PopularTagsDialogInjector.injectBus(instance, busProvider.get());
    PopularTagsDialogInjector.injectApi(instance, apiProvider.get());
    return instance;
  }

  private CommentsActivity injectCommentsActivity(CommentsActivity instance) {
    // CommentsActivity and ImageBrowsingActivity get the same pair, api then bus.
    CommentsActivityInjector.injectApi(instance, apiProvider.get());
    CommentsActivityInjector.injectBus(instance, busProvider.get());
    return instance;
  }

  /**
   * The only inject target that uses navigatorProvider, passed in through injectNavigator.
   */
  private OfflinePostDownloadService injectOfflinePostDownloadService(OfflinePostDownloadService instance) {
    // Unlike the other two services, it receives no bus.
    OfflinePostDownloadServiceInjector.injectNavigator(instance, navigatorProvider.get());
    return instance;
  }

  /**
   * The version check receives the bus through injectBus, plus the preferences.
   */
  private CheckNewVersionService injectCheckNewVersionService(CheckNewVersionService instance) {
    CheckNewVersionServiceInjector.injectBus(instance, busProvider.get());
    CheckNewVersionServiceInjector.injectPreferences(instance, preferencesProvider.get());
    return instance;
  }

  private AppUpdateDialog injectAppUpdateDialog(AppUpdateDialog instance) {
    // AppUpdateDialog and AuthorizationWebViewActivity receive only the preferences.
    AppUpdateDialogInjector.injectPreferences(instance, preferencesProvider.get());
    return instance;
  }

  private ImageBrowsingActivity injectImageBrowsingActivity(ImageBrowsingActivity instance) {
    ImageBrowsingActivityInjector.injectApi(instance, apiProvider.get());
    ImageBrowsingActivityInjector.injectBus(instance, busProvider.get());
    return instance;
  }

  private PostVisibilityModeDialog injectPostVisibilityModeDialog(PostVisibilityModeDialog instance) {
    // This dialog receives only the api, with no bus.
    PostVisibilityModeDialogInjector.injectApi(instance, apiProvider.get());
    return instance;
  }

  private FavoriteCategoriesDialog injectFavoriteCategoriesDialog(FavoriteCategoriesDialog instance) {
    FavoriteCategoriesDialogInjector.injectApi(instance, apiProvider.get());
    FavoriteCategoriesDialogInjector.injectBus(instance, busProvider.get());
    return instance;
  }

  private AuthorizationWebViewActivity injectAuthorizationWebViewActivity(AuthorizationWebViewActivity instance) {
    AuthorizationWebViewActivityInjector.injectPreferences(instance, preferencesProvider.get());
    return instance;
  }

  /**
   * Collects the modules for build(); the setters return the builder so the calls chain, as in
   * MainApplication.onCreate.
   */
  public static final class AppComponentBuilder {
    private AppModule appModule;

    private NavigatorModule navigatorModule;

    private AppComponentBuilder() {
    }

    public AppComponent build() {
      // AppModule has no default because its constructor needs a Context, so leaving it out fails
      // here with IllegalStateException.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // NavigatorModule has a no-argument constructor, so a missing one is created here.
      if (navigatorModule == null) {
        this.navigatorModule = new NavigatorModule();
      }
      // Passes itself so initialize can read both modules; the constructor does not store the
      // builder.
      return new AppComponentImpl(this);
    }

    public AppComponentBuilder setAppModule(AppModule appModule) {
      // checkNotNull throws NullPointerException for a null module, so build() sees null only when
      // the setter was never called.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponentBuilder setNavigatorModule(NavigatorModule navigatorModule) {
      // Optional; replaces the default NavigatorModule that build() would otherwise create.
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }
  }
}
