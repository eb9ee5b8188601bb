package app.activity

/**
 * Where a gesture may start. The order is the one MyGestureOverlayView switches on by ordinal:
 * 0 both side edges, 1 left edge only, 2 right edge only; Screen allows anywhere.
 */
enum class GestureArea {
    Side,
    LeftSide,
    RightSide,
    Screen,
}
