package com.prireto.chess.search;

/**
 * Search statistics handed to SearchObserver.info; nothing reads any of them yet.
 */
public class SearchStatusInfo {
}
