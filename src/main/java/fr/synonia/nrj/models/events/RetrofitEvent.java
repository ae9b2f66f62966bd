/*
 * Wrapper for a request outcome in one of two forms: a payload with its okhttp Response, or an
 * expected class with an error message.
 */
package fr.synonia.nrj.models.events;

import okhttp3.Response;

/**
 * Define the event to be posted to the event bus with the S class
 */

public class RetrofitEvent<S> {

  private S object;

  private Class clazz;

  private String error;

  private Response response;

  /**
   * clazz comes from the payload's runtime type, so a null payload leaves it null until setClazz
   * is called.
   */
  public RetrofitEvent(S object, Response response) {
    this.object = object;
    if (object != null) {
      this.clazz = object.getClass();
    }
    this.response = response;
  }

  public Class getClazz() {
    return clazz;
  }

  public String getError() {
    return error;
  }

  public S getObject() {
    return object;
  }

  public Response getResponse() {
    return response;
  }

  public void setClazz(Class clazz) {
    this.clazz = clazz;
  }

  public void setError(String error) {
    this.error = error;
  }

  public void setObject(S object) {
    this.object = object;
  }

  public void setResponse(Response response) {
    this.response = response;
  }

  /**
   * Leaves object and response null, so only clazz and error are set.
   */
  public RetrofitEvent(Class<S> clazz, String error) {
    this.clazz = clazz;
    this.error = error;
  }
}
