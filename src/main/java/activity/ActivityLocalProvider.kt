package activity

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalContext
import host.ComponentActivityHost

/**
 * Composition local for the current [ComponentActivityHost]. When none is provided, the host is
 * searched for in the hierarchy of the current context.
 */
object ActivityLocalProvider {
    /**
     * Defaults to null, so a lookup without a provider falls back to the context search.
     */
    internal val LocalNavController = compositionLocalOf<ComponentActivityHost?> { null }

    val current: ComponentActivityHost?
        @Composable
        get() = LocalNavController.current
            // Only if we aren't directly provided an ComponentActivityHost, search for one...
            ?: LocalContext.current.run {
                var context: Context? = this
                // Follows baseContext while the context is a ContextWrapper. Reaching a
                // non-wrapper ends the search with null.
                while (context is ContextWrapper) {
                    if (context !is ComponentActivityHost) {
                        // We're still within a context hierarchy, continue searching
                        context = context.baseContext
                        continue
                    } else {
                        // We found an ComponentActivityHost; break from the loop and return it
                        return@run context
                    }
                }
                // No host found in the context hierarchy
                null
            }

    /**
     * Binds this host for the subtree, so the context search is skipped there.
     */
    infix fun provides(navController: ComponentActivityHost): ProvidedValue<ComponentActivityHost?> {
        return LocalNavController.provides(navController)
    }
}
