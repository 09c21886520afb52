/*
 * Three like states for an item, NONE meaning neither.
 */
package ir.jallavan.youtube.domain.model

enum class LikeStatus {
    LIKED,
    DISLIKED,
    NONE
}
