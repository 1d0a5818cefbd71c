package com.torlanix.base.utils.ui

/** A toolbar's elevation, in dp. */
enum class Elevation(val dp: Float) {
    LevelZero(0f),
}
