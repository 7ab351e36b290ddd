/*
 * Immutable value pairing a label and a drawable resource id with the Runnable to run when the
 * item is chosen.
 */
package ru.rennorio.pikabuclient.ui;

public class ActionItem {

    public final int resId;
    public final Runnable action;
    public final String label;

    public ActionItem(String label, int resId, Runnable action) {
        this.resId = resId;
        this.action = action;
        this.label = label;
    }

}
