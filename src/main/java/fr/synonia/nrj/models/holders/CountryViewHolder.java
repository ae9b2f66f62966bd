/*
 * RecyclerView row holder that looks up the row root, country name and group label views once in
 * the constructor so binding code can reuse them.
 */
package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.synonia.nrj.R;

public class CountryViewHolder extends RecyclerView.ViewHolder {
    public View itemViewRoot;
    public TextView countryNameTextView;
    public TextView groupLabelTextView;

    public CountryViewHolder(View itemView) {
        super(itemView);

        // This root is found by id inside itemView, so it is separate from itemView itself.
        this.itemViewRoot = itemView.findViewById(R.id.item_view_root);
        this.countryNameTextView = itemView.findViewById(R.id.countryNameTextView);
        this.groupLabelTextView = itemView.findViewById(R.id.groupLabelTextView);
    }
}
