package com.fenvalor.pro.portasound.JSON;

/**
 * The "unweighted_words" entry of a HighlightResult.
 */
public class UnweightedWords extends HighlightEntry {
}
