/*
 * Void action for lambdas that may throw the checked exception type E.
 */
package io.didomi.sdk.functionalinterfaces;

@FunctionalInterface
public interface DidomiCallable<E extends Exception> {
    void call() throws E;
}
