/*
 * Stands in for the board library, which can't be had: a small working replacement.
 */
package com.gmail.bernabe.laurent.j2se.pluggable_chess_graphism.swing;

/**
 * The pieces of a board as FEN letters, indexed [file][rank] from 0 (file a, rank 1); a space
 * marks an empty square.
 */
public class PiecesManager {

    public static final String DEFAULT_FEN = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1"; //$NON-NLS-1$
    private static final String PIECES = "KQRBNPkqrbnp"; //$NON-NLS-1$

    private final char[][] pieces = new char[8][8];

    public void loadDefaultPosition() {
        loadFromFen(DEFAULT_FEN);
    }

    /**
     * Reads the placement field of a full FEN.
     */
    public void loadFromFen(String fen) {
        int file = 0;
        int rank = 7;
        for (char c : fen.split(" ")[0].toCharArray()) { //$NON-NLS-1$
            if (c == '/') {
                file = 0;
                rank--;
            } else if (Character.isDigit(c)) {
                for (int i = '0'; i < c; i++) {
                    pieces[file++][rank] = ' ';
                }
            } else {
                pieces[file++][rank] = c;
            }
        }
    }

    public char getPiece(int file, int rank) {
        return pieces[file][rank];
    }

    public void setPiece(int file, int rank, char piece) {
        pieces[file][rank] = piece;
    }

    /**
     * The placement field of the FEN of these pieces.
     */
    public String toFenPlacement() {
        final StringBuilder placement = new StringBuilder();
        for (int rank = 7; rank >= 0; rank--) {
            int empty = 0;
            for (int file = 0; file < 8; file++) {
                if (pieces[file][rank] == ' ') {
                    empty++;
                    continue;
                }
                if (empty > 0) {
                    placement.append(empty);
                }
                empty = 0;
                placement.append(pieces[file][rank]);
            }
            if (empty > 0) {
                placement.append(empty);
            }
            if (rank > 0) {
                placement.append('/');
            }
        }
        return placement.toString();
    }

    /**
     * The Unicode chess glyph of a FEN letter, or an empty string for an empty square.
     */
    public static String glyph(char piece) {
        final int index = PIECES.indexOf(piece);
        return index < 0 ? "" : String.valueOf((char) ('\u2654' + index)); //$NON-NLS-1$
    }
}
