@file:JvmName("ThemeUtils")

package com.fenvevo.designlib.circuitui.utils

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.fenvevo.designlib.circuitui.R

private const val RESOURCE_NOT_FOUND = -1

/**
 * Get a color from the current theme by its attribute
 */
fun getColorFromThemeAttribute(attributeResId: Int, context: Context): Int {
    // Resolves against CircuitUITheme, whatever theme the context carries.
    return getColorFromThemeAttribute(attributeResId, context, R.style.CircuitUITheme)
}

/**
 * Get a color from the theme specified by theme id by its attribute
 */
fun getColorFromThemeAttribute(attributeResId: Int, context: Context, themeId: Int): Int {
    val attributes = getAttributes(attributeResId, context, themeId)

    val colorCode = attributes.getColor(0, RESOURCE_NOT_FOUND)
    // getColor's fallback of -1 is also a valid color, 0xFFFFFFFF (opaque white), so only hasValue
    // can tell a missing attribute from white.
    if (!attributes.hasValue(0)) {
        throw IllegalStateException("Unable to selected color in current theme")
    }
    attributes.recycle()
    return colorCode
}

/**
 * Get a drawable from the current theme by its attribute
 */
fun getDrawableFromThemeAttribute(attributeResId: Int, context: Context): Drawable? {
    return getDrawableFromThemeAttribute(attributeResId, context, R.style.CircuitUITheme)
}

/**
 * Get a drawable from the theme specified by theme id by its attribute
 */
fun getDrawableFromThemeAttribute(
    attributeResId: Int,
    context: Context,
    themeId: Int
): Drawable? {
    val attributes = getAttributes(attributeResId, context, themeId)

    val resourceId = attributes.getResourceId(0, RESOURCE_NOT_FOUND)
    val drawable = ContextCompat.getDrawable(context, resourceId)
    // Throws instead of returning null, despite the nullable return type.
    if (resourceId == RESOURCE_NOT_FOUND || drawable == null) {
        throw IllegalStateException("Unable to resolve drawable in current theme")
    }
    attributes.recycle()
    return drawable
}

private fun getAttributes(attributeResId: Int, context: Context, themeId: Int = R.style.CircuitUITheme): TypedArray {
    // The wrapper resolves the attribute against themeId instead of the context's own theme. The
    // array holds one attribute, so callers read index 0.
    return ContextThemeWrapper(context, themeId).obtainStyledAttributes(intArrayOf(attributeResId))
}
