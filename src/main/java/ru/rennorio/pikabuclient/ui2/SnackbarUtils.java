package ru.rennorio.pikabuclient.ui2;

import android.support.design.widget.Snackbar;
import android.support.v4.a.b_2;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.rennorio.pikabuclient.R;

public class SnackbarUtils {

  /**
   * Recolors only the first TextView among the direct children. The same snackbar is returned
   * either way, so calls can be chained.
   */
  public static Snackbar tintSnackbarText(Snackbar snackbar) {

    if (snackbar.a() instanceof ViewGroup) {
      ViewGroup layout = (ViewGroup) snackbar.a();

      for (int ch = 0; ch < layout.getChildCount(); ch++) {
        if (layout.getChildAt(ch) instanceof TextView) {
          ((TextView) layout.getChildAt(ch)).setTextColor(
              b_2.c(layout.getContext(), R.color.md_grey_100));
          return snackbar;
        }
      }

    }
    return snackbar;
  }
}
