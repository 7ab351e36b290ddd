/*
 * Common base for the app's activities. In onCreate it applies a day or night theme unless the
 * subclass reports its own, then creates a lifecycle helper and a status bar tinter and sets the
 * task description. The later start, resume, pause and stop callbacks are forwarded to that
 * helper, so the helper and the tinter exist only after onCreate has run.
 */
package ru.rennorio.pikabuclient.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.ui.dialogs.AppRaterDialog;
import ru.rennorio.pikabuclient.util.StatusBarTinter;
import ru.rennorio.pikabuclient.util.TaskDescriptionHelper;

/**
 * Base activity: applies the theme, status bar color and forwards lifecycle calls to a helper.
 */
public abstract class BaseActivity extends AppCompatActivity {

  /**
   * Set to true in onDestroy before the superclass call, so subclasses can read it during their
   * own destroy work.
   */
  protected boolean destroyed = false;
  private StatusBarTinter statusBarTinter;
  private InterstitialAds lifecycleHelper;
  /**
   * Stays -1 until applyTheme stores the chosen style resource.
   */
  private int themeResource = -1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (!hasOwnTheme()) {
      applyTheme();
    }

    // isLifecycleEnabled is read once, here. In a subclass it runs inside super.onCreate, so an
    // override cannot rely on state the subclass sets later in its own onCreate.
    lifecycleHelper = new InterstitialAds(this, isLifecycleEnabled());
    statusBarTinter = StatusBarTinter.forActivity(this);

    TaskDescriptionHelper.setTaskDescription(this);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
  }

  @Override
  protected void onStart() {
    // On API 23 and up, request code 1 is sent on every start while write access is still denied.
    // This happens before the helper starts and before the rating dialog check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
        ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[] {
          Manifest.permission.WRITE_EXTERNAL_STORAGE
      }, 1);
    }
    lifecycleHelper.start();
    AppRaterDialog.showIfNeeded(this);
    super.onStart();
  }

  @Override protected void onResume() {
    super.onResume();
    lifecycleHelper.resume();
  }

  @Override protected void onStop() {
    super.onStop();

    lifecycleHelper.stop();
  }

  @Override protected void onPause() {
    super.onPause();
    lifecycleHelper.pause();
  }

  /**
   * @return true if the lifecycle helper should receive lifecycle methods of this
   * activity.
   */
  protected boolean isLifecycleEnabled() {
    return true;
  }

  @Override protected void onDestroy() {
    destroyed = true;
    super.onDestroy();
  }

  protected abstract boolean hasOwnTheme();

  public void applyColor(int color) {
    statusBarTinter.setStatusBarColor(color);
  }

  public void setTranslucentStatusBar(boolean on) {
    // Acts only above KitKat, that is from API 20; on older versions the call does nothing.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
      Window win = getWindow();
      if (on) {
        win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      } else {
        win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      }
    }
  }

  protected void applyTheme() {
    themeResource = getThemeResource();
    setTheme(themeResource);
  }

  private int getThemeResource() {
    // Night mode is read at each call, so a changed setting takes effect only when applyTheme runs
    // again.
    return AppSettings.getInstance(this).isNightMode()
        ? R.style.Theme_PikabuNight
        : R.style.Theme_PikabuDefault;
  }

}
