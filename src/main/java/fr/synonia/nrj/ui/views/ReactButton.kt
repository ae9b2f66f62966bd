/*
 * Custom view that inflates view_react_button into itself and tints the floating action button it
 * finds there, starting with the primary color and recolored later through updateColor.
 */
package fr.synonia.nrj.ui.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import fr.synonia.nrj.R

class ReactButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : ConstraintLayout(context, attrs, defStyle) {


    init {
        // Global switch, set before inflating, so vector drawables referenced in the layout can
        // load from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        LayoutInflater.from(context).inflate(R.layout.view_react_button, this, true)
        updateColor(ContextCompat.getColor(context, R.color.primary))
    }

    fun updateColor(@ColorInt color: Int) {
        // A single empty state set matches every state, so the button keeps this color in all
        // states.
        val colorState = ColorStateList(arrayOf(IntArray(0)), intArrayOf(color))
        findViewById<FloatingActionButton>(R.id.nextHitFloatingActionButton).backgroundTintList = colorState
    }
}
