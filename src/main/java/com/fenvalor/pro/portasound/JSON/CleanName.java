package com.fenvalor.pro.portasound.JSON;

/**
 * The "clean_name" entry of a HighlightResult.
 */
public class CleanName extends HighlightEntry {
}
