/*
 * Opens the PictureSelector gallery with the GlideEngine image engine, as extension functions on
 * Activity and Fragment. The image variants deliver picks to an OnResultCallbackListener, and some
 * also take already-selected items in paths. The video variants instead return through
 * onActivityResult with request code PictureConfig.CHOOSE_REQUEST, so the calling Activity must
 * handle that code. The @JvmName functions let Java call the Activity image variants as plain
 * static methods.
 */
package com.lanmedex.common_view.engine

import android.app.Activity

import androidx.fragment.app.Fragment

import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

fun Activity.picSelector(max: Int, call: OnResultCallbackListener<LocalMedia>) {
    PictureSelector.create(this)
        .openGallery(SelectMimeType.ofImage())
        .setImageEngine(GlideEngine.createGlideEngine())
        .setMaxSelectNum(max)
        .forResult(call)
}

/**
 * Needs its own JVM name because the extension it forwards to compiles to a static method with the
 * same parameters, Activity first, and the two signatures would clash.
 */
@JvmName("picSelectorFrom")
fun picSelector(activity: Activity, max: Int, call: OnResultCallbackListener<LocalMedia>) =
    activity.picSelector(max, call)

/**
 * paths holds items that show as already selected when the gallery opens.
 */
fun Activity.picSelector(
    max: Int,
    paths: MutableList<LocalMedia>,
    call: OnResultCallbackListener<LocalMedia>
) {
    PictureSelector.create(this)
        .openGallery(SelectMimeType.ofImage())
        .setImageEngine(GlideEngine.createGlideEngine())
        .setMaxSelectNum(max)
        .setSelectedData(paths)
        .forResult(call)
}

@JvmName("picSelectorFromWith")
fun picSelector(activity: Activity, max: Int, paths: MutableList<LocalMedia>, call: OnResultCallbackListener<LocalMedia>) =
    activity.picSelector(max, paths, call)

fun Fragment.picSelector(
    max: Int,
    paths: MutableList<LocalMedia>,
    call: OnResultCallbackListener<LocalMedia>
) {
    PictureSelector.create(this)
        .openGallery(SelectMimeType.ofImage())
        .setImageEngine(GlideEngine.createGlideEngine())
        .setMaxSelectNum(max)
        .setSelectedData(paths)
        .forResult(call)
}


fun Fragment.picSelector(max: Int, call: OnResultCallbackListener<LocalMedia>) {
    PictureSelector.create(this)
        .openGallery(SelectMimeType.ofImage())
        .setImageEngine(GlideEngine.createGlideEngine())
        .setMaxSelectNum(max)
        .forResult(call)
}

/**
 * Gives no callback: the chosen videos arrive in the Activity's onActivityResult under
 * PictureConfig.CHOOSE_REQUEST.
 */
fun Activity.videoSelector(max: Int) {
    PictureSelector.create(this)
        .openGallery(SelectMimeType.ofVideo())
        .setImageEngine(GlideEngine.createGlideEngine())
        .setMaxSelectNum(max)
        .forResult(PictureConfig.CHOOSE_REQUEST)
}

fun Activity.videoSelector(max: Int, paths: MutableList<LocalMedia>) {
    PictureSelector.create(this)
        .openGallery(SelectMimeType.ofVideo())
        .setImageEngine(GlideEngine.createGlideEngine())
        .setMaxSelectNum(max)
        .setSelectedData(paths)
        .forResult(PictureConfig.CHOOSE_REQUEST)
}
