/*
 * Holds one row of the license list. The adapter calls create once per row view and bind on each
 * reuse, and a tap on the row reports the name stored by the latest bind.
 */
package ru.rennorio.pikabuclient.licenses;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.rennorio.pikabuclient.R;

public class LicenseViewHolder extends RecyclerView.ViewHolder {

    /**
     * This is read when the row is clicked, not when the listener is attached, so until bind runs
     * a click reports null.
     */
    private String licenseName;

    private TextView titleView;

    private LicenseViewHolder(View itemView, LicenseClickListener listener) {
        super(itemView);
        itemView.setOnClickListener(v -> listener.onLicenseClick(licenseName));
        titleView = itemView.findViewById(android.R.id.text1);
    }

    public static LicenseViewHolder create(ViewGroup parent, LicenseClickListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Passing false leaves attaching the row to the RecyclerView, which adds it to the parent
        // itself.
        View itemView = layoutInflater.inflate(R.layout.item_license, parent, false);
        return new LicenseViewHolder(itemView, listener);
    }

    public void bind(String licenseName) {
        this.licenseName = licenseName;
        titleView.setText(licenseName);
    }

    interface LicenseClickListener {

        void onLicenseClick(String name);
    }
}
