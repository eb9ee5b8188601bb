package app.activity;

/**
 * Where on the screen a gesture may start (setting "GestureStartArea": side, left, right, screen).
 */
public enum GestureArea {
    Side, LeftSide, RightSide, Screen
}
