/*
 * Copies the bundled asset tree "mibevo/bnb-resources" into the app's files directory and returns
 * a BnbResources that points at the copy. prepareBnbResources clears any old copy, then
 * copyRecursive walks the asset listing and hands each leaf to copyFile.
 */
package com.mibevo

import android.content.Context
import java.io.File

fun prepareBnbResources(context: Context): BnbResources? {
    val bnbResources = File(context.filesDir, "mibevo/bnb-resources")
    // This clears any earlier copy, so no stale files remain beside the freshly copied ones.
    bnbResources.deleteRecursively()
    try {
        copyRecursive(context, "mibevo/bnb-resources")
    } catch (e: Exception) {
        e.printStackTrace()
        // Only errors that escape copyRecursive return null here.
        return null
    }
    return BnbResources(
        root = bnbResources,
        backgroundBlurEffect = File(bnbResources, "effects/blurred-background"),
        virtualBackgroundEffect = File(bnbResources, "effects/virtual-background")
    )
}

// Asset directories are recreated under filesDir; anything that lists no children is copied as a file.
private fun copyRecursive(context: Context, path: String) {
    val paths = context.assets.list(path)
    if (!paths.isNullOrEmpty()) {
        File(context.filesDir, path).mkdirs()
        paths.forEach {
            copyRecursive(context, File(path, it).path)
        }
    } else {
        copyFile(context, path)
    }
}

/**
 * Copy errors are only logged here, so one failed file still lets prepareBnbResources return its
 * result.
 */
private fun copyFile(context: Context, path: String) {
    try {
        val outputFile = File(context.filesDir, path)
        context.assets.open(path).use { inputStream ->
            outputFile.outputStream().use {
                inputStream.copyTo(it)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
