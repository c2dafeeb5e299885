/*
 * Holds the copied resource root and its two effect directories.
 */
package com.mibevo

import java.io.File

data class BnbResources(
    val root: File,
    val backgroundBlurEffect: File,
    val virtualBackgroundEffect: File
)
