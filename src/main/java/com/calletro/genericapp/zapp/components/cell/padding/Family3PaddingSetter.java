package com.calletro.genericapp.zapp.components.cell.padding;

/**
 * Sets the spacing of family 3 cells: the plain spacing (PlainPaddingSetter).
 */
public class Family3PaddingSetter extends PlainPaddingSetter {
}
