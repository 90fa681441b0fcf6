package com.fenvalor.pro.portasound.JSON;

/**
 * The "location" entry of a HighlightResult.
 */
public class Location extends HighlightEntry {
}
