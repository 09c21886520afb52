package ir.jallavan.youtube.domain.model

/**
 * Playback speed choices, each holding its multiplier, 0.25 up to 2.
 */
enum class PlayBackSpeed(val speedScale: Float) {
    X025(.25f),
    X050(.5f),
    X075(.75f),
    NORMAL(1f),
    X125(1.25f),
    X150(1.5f),
    X175(1.75f),
    X200(2f)
}
