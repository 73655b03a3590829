package com.galvitro.spherelibrary.values

/**
 * Per-preset position constants; every entry must supply all four values.
 */
enum class PositionParams(
    val base: Float,
    val scaleEffect: Float,
    val landScapeOffset: Float,
    val landScapeEmphasis: Float,
) {
    NEAR(-0.18f, 0.18f, -0.22f, 0f),
    FAR(1.73f, 0.15f, -0.35f, 0.2f),
}
