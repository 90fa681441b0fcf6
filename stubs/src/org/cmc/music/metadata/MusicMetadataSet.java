package org.cmc.music.metadata;

/** Stand-in for the cmc music library (not served by any registry here): the tags read from a file. */
public class MusicMetadataSet {
    public final MusicMetadata merged;

    public MusicMetadataSet(MusicMetadata merged) {
        this.merged = merged;
    }
}
