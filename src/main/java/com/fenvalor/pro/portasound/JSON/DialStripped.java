package com.fenvalor.pro.portasound.JSON;

/**
 * The "dial_stripped" entry of a HighlightResult.
 */
public class DialStripped extends HighlightEntry {
}
