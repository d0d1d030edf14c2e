package com.prireto.chess.search;

/**
 * Callbacks for search progress updates and for the chosen best move with its ponder move.
 */
public interface SearchObserver {
    /**
     * Action on statistics update
     */
    void info(SearchStatusInfo ssi);

    /**
     * Action when the SearchDriver finds the best move
     */
    void bestMove(int move, int ponderMove);
}
