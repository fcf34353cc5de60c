package com.calletro.genericapp.zapp.components.cell.padding;

/**
 * Sets the spacing of family 6 cells: the plain spacing (PlainPaddingSetter).
 */
public class Family6PaddingSetter extends PlainPaddingSetter {
}
