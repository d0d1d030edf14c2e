/*
 * Stands in for the board library, which can't be had: a small working replacement.
 */
package com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing.mouse;

import java.awt.event.MouseAdapter;

/**
 * Turns a board's mouse events into moves handed to the callback.
 */
public abstract class InteractionManager extends MouseAdapter {

    protected MoveCallBack moveCallBack;

    public void setMoveCallBackTo(MoveCallBack moveCallBack) {
        this.moveCallBack = moveCallBack;
    }
}
