package il.co.calrivia.mcdonalds.custom_views.swipe_list_library

/**
 * Directions of a row swipe. SWIPE_LEFT and SWIPE_RIGHT are the modes a row keeps while it
 * stays opened to that side.
 */
enum class SwipeDirection {
    DIRECTION_NORMAL_LEFT,
    DIRECTION_FAR_LEFT,
    DIRECTION_NORMAL_RIGHT,
    DIRECTION_FAR_RIGHT,
    DIRECTION_NEUTRAL,
    SWIPE_LEFT,
    SWIPE_RIGHT;

    /**
     * DIRECTION_NEUTRAL is neither left nor right.
     */
    val isLeft: Boolean
        get() = this == DIRECTION_NORMAL_LEFT || this == DIRECTION_FAR_LEFT || this == SWIPE_LEFT

    val isRight: Boolean
        get() = this == DIRECTION_NORMAL_RIGHT || this == DIRECTION_FAR_RIGHT || this == SWIPE_RIGHT
}
