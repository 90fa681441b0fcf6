package com.fenvalor.pro.portasound.JSON;

/**
 * The "dial" entry of a HighlightResult.
 */
public class Dial extends HighlightEntry {
}
