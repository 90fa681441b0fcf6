package com.fenvalor.pro.portasound.JSON;

/**
 * The "band" entry of a HighlightResult.
 */
public class Band extends HighlightEntry {
}
