package com.calletro.genericapp.zapp.components.cell.padding;

/**
 * Sets the spacing of family 5 cells: the plain spacing (PlainPaddingSetter).
 */
public class Family5PaddingSetter extends PlainPaddingSetter {
}
