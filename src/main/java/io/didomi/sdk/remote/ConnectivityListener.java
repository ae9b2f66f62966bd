/*
 * Callback that RemoteFilesHelper registers to be woken when connectivity returns.
 */
package io.didomi.sdk.remote;

public interface ConnectivityListener {

    void onBackOnline();
}
