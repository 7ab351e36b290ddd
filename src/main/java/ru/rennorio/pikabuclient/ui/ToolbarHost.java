/*
 * Implemented by MainActivity, which returns its bound toolbar.
 */
package ru.rennorio.pikabuclient.ui;

import android.support.v7.widget.Toolbar;

public interface ToolbarHost {
  Toolbar getToolbar();
}
