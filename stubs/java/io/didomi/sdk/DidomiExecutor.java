package io.didomi.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the consent SDK's background work (downloads, API events, disclosures): a pool of
 * daemon threads, so a download waiting for the network never blocks another task nor the exit.
 */
public class DidomiExecutor {
    private static final DidomiExecutor INSTANCE = new DidomiExecutor();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "didomi");
        thread.setDaemon(true);
        return thread;
    });

    public static DidomiExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
