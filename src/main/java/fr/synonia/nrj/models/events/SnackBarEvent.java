/*
 * Event describing a snackbar message by an int text value, with an optional action and click
 * listener that are supplied together.
 */
package fr.synonia.nrj.models.events;

import android.view.View;

public class SnackBarEvent {

  private int text;
  /**
   * -1 marks "no action"; the one-argument constructor keeps it and leaves the listener null.
   */
  private int action = -1;
  private View.OnClickListener onClickListener;

  public SnackBarEvent(int text) {
    this.text = text;
  }

  public SnackBarEvent(int text, int action, View.OnClickListener onClickListener) {
    this.text = text;
    this.action = action;
    this.onClickListener = onClickListener;
  }

  public int getAction() {
    return action;
  }

  public View.OnClickListener getOnClickListener() {
    return onClickListener;
  }

  public int getText() {
    return text;
  }

}
