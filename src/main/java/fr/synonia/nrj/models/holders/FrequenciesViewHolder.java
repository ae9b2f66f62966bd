package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.TextView;

import fr.synonia.nrj.R;

/**
 * Defines the layout components in order to avoid redundant they being fetched by findViewById for
 * each new view created
 */

public class FrequenciesViewHolder {

  public TextView frequencyNameTextView;
  public TextView frequencyTextView;
  public TextView groupLabelTextView;

  /**
   * This is not a RecyclerView.ViewHolder, so callers must keep the instance themselves. Any id
   * missing from the layout leaves its field null.
   */
  public FrequenciesViewHolder(View itemView) {
    this.frequencyNameTextView = itemView.findViewById(R.id.frequencyNameTextView);
    this.frequencyTextView = itemView.findViewById(R.id.frequencyTextView);
    this.groupLabelTextView = itemView.findViewById(R.id.groupLabelTextView);
  }
}
