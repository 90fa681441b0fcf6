package com.fenvalor.pro.portasound.JSON;

/**
 * The "name" entry of a HighlightResult.
 */
public class Name extends HighlightEntry {
}
