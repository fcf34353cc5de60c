package com.calletro.genericapp.zapp.components.cell.padding;

/**
 * Sets the spacing of family 2 cells: the plain spacing (PlainPaddingSetter).
 */
public class Family2PaddingSetter extends PlainPaddingSetter {
}
