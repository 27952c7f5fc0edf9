package com.example.aibenchmark.ui.model.entity

/**
 * A group of the data pack's images, by the folder they lie in.
 */
data class ImageGroup(val name: String, val images: List<Image>?)
