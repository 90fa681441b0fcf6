package com.fenvalor.pro.portasound.JSON;

/**
 * The "genre" entry of a HighlightResult.
 */
public class Genre_ extends HighlightEntry {
}
