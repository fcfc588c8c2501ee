/*
 * Load any model Glide accepts into an ImageView, with a JvmName twin for Java-style calls where
 * one is declared. Only loadHead adds request options, using a default head image as placeholder
 * and on error. Every other helper loads the model as it is.
 */
package com.lanmedex.common_base

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

fun ImageView.loadImage(drawable: Any?) {
    // A null model is swapped for an empty string and loaded anyway, so a request is still issued
    // for this view instead of returning early.
    if (drawable == null) return loadImage("")
    Glide.with(this).load(drawable).into(this)
}
/**
 * Renamed for the JVM because this function would otherwise compile to the same static signature
 * as the extension above.
 */
@JvmName("loadImageInto")
fun loadImage(view: ImageView, drawable: Any?) = view.loadImage(drawable)

fun ImageView.loadHead(drawable: Any?) {
    // The default head drawable shows while loading and when loading fails.
    if (drawable == null) return loadHead("")
    Glide.with(this).load(drawable).apply(
        RequestOptions.placeholderOf(R.drawable.default_head)
            .error(R.drawable.default_head)
    )
        .into(this)
}

@JvmName("loadHeadInto")
fun loadHead(view: ImageView, drawable: Any?) = view.loadHead(drawable)


fun ImageView.loadCornerSmallImage(drawable: Any?) {
    if (drawable == null) return loadCornerSmallImage("")
    Glide.with(this).load(drawable).into(this)
}

fun ImageView.loadCornerBigImage(drawable: Any?) {
    if (drawable == null) return loadCornerBigImage("")
    Glide.with(this).load(drawable).into(this)
}

fun ImageView.loadCornerLeftSmallImage(drawable: Any?) {
    if (drawable == null) return loadCornerLeftSmallImage("")
    Glide.with(this).load(drawable).into(this)
}

fun ImageView.loadCornerLeftBigImage(drawable: Any?) {
    if (drawable == null) return loadCornerLeftBigImage("")
    Glide.with(this).load(drawable).into(this)
}

fun ImageView.loadCornerTopSmallImage(drawable: Any?) {
    if (drawable == null) return loadCornerTopSmallImage("")
    Glide.with(this).load(drawable).into(this)
}

fun ImageView.loadCornerTopBigImage(drawable: Any?) {
    if (drawable == null) return loadCornerTopBigImage("")
    Glide.with(this).load(drawable).into(this)
}

fun ImageView.loadCornerVerticalImage(drawable: Any?) {
    if (drawable == null) return loadCornerVerticalImage("")
    Glide.with(this).load(drawable).into(this)
}

fun ImageView.loadSquareBigImage(drawable: Any?) {
    if (drawable == null) return loadSquareBigImage("")
    Glide.with(this).load(drawable).into(this)
}

fun ImageView.loadSquareSmallImage(drawable: Any?) {
    if (drawable == null) return loadSquareSmallImage("")
    Glide.with(this).load(drawable).into(this)
}
