package views;

/**
 * Outline of a reservation block on the grid. SQUARE is a plain block; a CUT side is slanted to
 * show that the reservation goes on past the shown range on that side.
 */
public enum BlockShape {
    SLASH,
    SQUARE,
    SQUARE_LEFT_CUT,
    SQUARE_RIGHT_CUT,
    SQUARE_LR_CUT
}
