package com.calletro.genericapp.zapp.components.cell.padding;

/**
 * Sets the spacing of family 1 cells: the plain spacing (PlainPaddingSetter).
 */
public class Family1PaddingSetter extends PlainPaddingSetter {
}
