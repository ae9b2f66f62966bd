package io.didomi.sdk.utils.extension

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect

/**
 * Register a state flow with a collector, collecting from the flow while the fragment is resumed
 */
internal fun <T> Fragment.registerStateFlow(
    stateFlow: StateFlow<T>,
    collector: (T) -> Unit
): Job {
    // Collection pauses while the fragment is below resumed and stops once its lifecycle is
    // destroyed.
    return lifecycleScope.launchWhenResumed {
        stateFlow.collect(collector)
    }
}
