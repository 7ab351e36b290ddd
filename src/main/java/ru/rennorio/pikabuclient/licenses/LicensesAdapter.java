/*
 * Feeds an array of license names to a RecyclerView. Each holder gets this adapter as its click
 * listener, and the adapter forwards every click to the listener passed to its constructor.
 */
package ru.rennorio.pikabuclient.licenses;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class LicensesAdapter extends RecyclerView.Adapter<LicenseViewHolder> implements
        LicenseViewHolder.LicenseClickListener {

    private String[] licenses;
    private LicenseViewHolder.LicenseClickListener listener;

    public LicensesAdapter(LicenseViewHolder.LicenseClickListener listener) {
        this.listener = listener;
    }

    public void setLicenses(String[] licenses) {
        this.licenses = licenses;
        // The whole list is redrawn, because the array is replaced wholesale.
        notifyDataSetChanged();
    }

    @Override
    public LicenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return LicenseViewHolder.create(parent, this);
    }

    @Override
    public void onBindViewHolder(LicenseViewHolder holder, int position) {
        holder.bind(licenses[position]);
    }

    @Override
    public int getItemCount() {
        // This is zero until setLicenses runs, so onBindViewHolder is never asked to index a null
        // array.
        return licenses == null ? 0 : licenses.length;
    }

    @Override
    public void onLicenseClick(String name) {
        listener.onLicenseClick(name);
    }
}
