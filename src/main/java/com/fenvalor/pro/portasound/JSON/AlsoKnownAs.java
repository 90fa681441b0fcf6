package com.fenvalor.pro.portasound.JSON;

/**
 * The "also_known_as" entry of a HighlightResult.
 */
public class AlsoKnownAs extends HighlightEntry {
}
