package fr.synonia.nrj.models.holders;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.synonia.nrj.R;

/**
 * Defines the layout components in order to avoid redundant they being fetched by findViewById for
 * each new view created
 */

public class FrequenciesGroupViewHolder extends RecyclerView.ViewHolder {

  public TextView groupLabelTextView;

  /**
   * This takes a ViewGroup instead of a plain View. The label is looked up inside it.
   */
  public FrequenciesGroupViewHolder(ViewGroup itemView) {
    super(itemView);
    this.groupLabelTextView = itemView.findViewById(R.id.groupLabelTextView);
  }
}
