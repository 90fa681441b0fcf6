package org.cmc.music.common;

/** Stand-in for the cmc music library (not served by any registry here): a tag could not be written. */
public class ID3WriteException extends Exception {
    public ID3WriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
