/*
 * Stands in for the board library, which can't be had: a small working replacement.
 */
package com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing.mouse;

/**
 * Told each move the user makes on a board; squares go from 0 (file a, rank 1) to 7.
 */
public interface MoveCallBack {
    void moveMade(int startFile, int startRank, int endFile, int endRank);
}
