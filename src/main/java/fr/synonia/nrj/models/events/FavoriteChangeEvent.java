/*
 * Immutable event carrying only a radio id that is fixed at construction.
 */
package fr.synonia.nrj.models.events;

public class FavoriteChangeEvent {

  private final int radioID;

  public FavoriteChangeEvent(int radioID) {
    this.radioID = radioID;
  }

  public int getRadioID() {
    return this.radioID;
  }
}
