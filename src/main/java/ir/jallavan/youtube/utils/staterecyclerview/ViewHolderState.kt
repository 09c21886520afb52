package ir.jallavan.youtube.utils.staterecyclerview

/**
 * Five view holder states: NONE, three attached variants and DETACHED.
 */
enum class ViewHolderState {
    NONE,
    ATTACHED_WIN,
    ATTACHED_LOST,
    ATTACHED_CANDIDATE,
    DETACHED
}
