/*
 * Switches a menu item between a plain icon and an action view; the item is held weakly, so once
 * it is collected every call does nothing.
 */
package ru.rennorio.pikabuclient.ui;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;

import java.lang.ref.WeakReference;

public class MenuItemIconSwitcher {

   public enum IconState {
      DEFAULT, ACTION
   }
    private final int defaultIconRes;
    private final int actionIconRes;
    private final WeakReference<MenuItem> itemRef;

    public MenuItemIconSwitcher(MenuItem menuItem, int defaultIconRes, int actionIconRes) {
        if (menuItem == null) throw new IllegalStateException("Menu item should not be null");
        itemRef = new WeakReference<>(menuItem);
        this.defaultIconRes = defaultIconRes;
        this.actionIconRes = actionIconRes;
    }

    public void showDefaultIcon() {
        MenuItem item = itemRef.get();
        if (item != null) {
           // The action view is cleared first, or it would keep covering the icon set next.
           MenuItemCompat.setActionView(item, (View) null);
            item.setIcon(defaultIconRes);
        }
    }
    public void showActionIcon() {
        MenuItem item = itemRef.get();
        if (item != null) {
           // actionIconRes is used as a layout resource inflated into the action view, not as a
           // drawable.
           MenuItemCompat.setActionView(item, actionIconRes);
        }
    }
    public void setState(IconState state) {
       // A null state throws NullPointerException from the switch.
       switch (state) {
          case DEFAULT:
             showDefaultIcon();
             break;
          case ACTION:
             showActionIcon();
             break;
       }
    }
}
