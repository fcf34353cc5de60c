package com.calletro.genericapp.zapp.components.cell.padding;

/**
 * Sets the spacing of family 7 cells: the plain spacing (PlainPaddingSetter).
 */
public class Family7PaddingSetter extends PlainPaddingSetter {
}
