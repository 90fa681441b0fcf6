package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

import java.io.File;
import java.io.IOException;

/**
 * Small replacement for the cmc music library's MyID3 (not served by any registry here): reads and
 * writes the ID3v2 tags of an MP3 file through mp3agic.
 */
public class MyID3 {
    /** The file's tags, or null when the file is not an MP3 that mp3agic can read. */
    public MusicMetadataSet read(File file) throws IOException {
        Mp3File mp3;
        try {
            mp3 = new Mp3File(file);
        } catch (Exception e) {
            return null;
        }
        MusicMetadata metadata = new MusicMetadata();
        if (mp3.hasId3v2Tag()) {
            ID3v2 tag = mp3.getId3v2Tag();
            metadata.setAlbum(tag.getAlbum());
            metadata.setArtist(tag.getArtist());
            metadata.setSongTitle(tag.getTitle());
            metadata.setComposer(tag.getComposer());
        }
        return new MusicMetadataSet(metadata);
    }

    /** Writes the values into the file's ID3v2 tag, keeping its other frames. */
    public void update(File file, MusicMetadataSet set, MusicMetadata values) throws IOException, ID3WriteException {
        File tagged = new File(file.getPath() + ".tagged");
        try {
            Mp3File mp3 = new Mp3File(file);
            ID3v2 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
            tag.setAlbum(values.getAlbum());
            tag.setArtist(values.getArtist());
            tag.setTitle(values.getSongTitle());
            tag.setComposer(values.getComposer());
            mp3.setId3v2Tag(tag);
            mp3.save(tagged.getPath());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new ID3WriteException("cannot write the tags of " + file, e);
        }
        if (!tagged.renameTo(file)) {
            throw new IOException("cannot replace " + file);
        }
    }
}
