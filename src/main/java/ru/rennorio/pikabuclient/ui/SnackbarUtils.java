package ru.rennorio.pikabuclient.ui;

import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import ru.rennorio.pikabuclient.R;

public class SnackbarUtils {

  /**
   * Recolors the snackbar's message text. The same snackbar is returned either way, so calls can
   * be chained.
   */
  public static Snackbar tintSnackbarText(Snackbar snackbar) {

    TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
    if (text != null) {
      text.setTextColor(ContextCompat.getColor(text.getContext(), R.color.md_grey_100));
    }
    return snackbar;
  }
}
