/*
 * Callback pair through which a loading ad reports success or an error message.
 */
package com.obleno.obfuscated.vast;

public interface AdListener {
    void onComplete();

    void onFailure(String error);
}
