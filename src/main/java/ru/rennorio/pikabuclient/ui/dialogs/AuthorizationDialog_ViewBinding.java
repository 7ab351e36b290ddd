/*
 * Wires the four views of AuthorizationDialog from a root view into its fields and clears them
 * again on unbind.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.rennorio.pikabuclient.R;

public class AuthorizationDialog_ViewBinding implements Unbinder {
  private AuthorizationDialog target;

  /**
   * Each lookup fails with an error naming the field if the id is missing or the view has another
   * type, so a layout that drops one of these ids breaks binding.
   */
  public AuthorizationDialog_ViewBinding(AuthorizationDialog target, View source) {
    this.target = target;

    target.mUsernameEditText = Utils.findRequiredViewAsType(source, R.id.text_username, "field 'mUsernameEditText'", AppCompatEditText.class);
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.text_password, "field 'mPasswordEditText'", AppCompatEditText.class);
    target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.text_error_message, "field 'mErrorTextView'", AppCompatTextView.class);
    target.showPasswordCheckbox = Utils.findRequiredViewAsType(source, R.id.checkbox_show_password, "field 'showPasswordCheckbox'", AppCompatCheckBox.class);
  }

  /**
   * Works once: target is cleared first, so a second call throws instead of nulling the fields
   * again.
   */
  @Override
  public void unbind() {
    AuthorizationDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUsernameEditText = null;
    target.mPasswordEditText = null;
    target.mErrorTextView = null;
    target.showPasswordCheckbox = null;
  }
}
