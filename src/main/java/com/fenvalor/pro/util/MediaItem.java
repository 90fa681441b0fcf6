/*
 * A plain bean with a getter and setter for each field, which lets Jackson read it from and write
 * it to JSON. An item's identity is its artist and title only: path, album, image and favorite
 * state play no part in equals or hashCode. As a result, copies of one song from the device, the
 * favorites file or the server compare equal.
 */
package com.fenvalor.pro.util;

import java.io.Serializable;

/**
 * A song or a radio station, as the lists show it and as the favorites and radios JSON files and
 * the Portasound server hold it. Two items are equal when their artist and title are.
 */
public class MediaItem implements Serializable {
    private String title;
    private String artist;
    private String album;
    private String composer;
    private String path;
    private String favoritePath;
    /**
     * Starts non-null, unlike the other strings, so new File(getImageUrl()) in
     * AudioPlayerActivity.changeUI gets an argument even before any image is set.
     */
    private String imageUrl = "";
    /** In seconds. */
    private long duration;
    private long albumId;
    private int downloadProgress;
    private boolean isFavorite;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFavoritePath() {
        return favoritePath;
    }

    public void setFavoritePath(String favoritePath) {
        this.favoritePath = favoritePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    /**
     * The getIsFavorite/setIsFavorite pair gives the JSON property the name isFavorite.
     */
    public boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MediaItem)) {
            return false;
        }
        MediaItem item = (MediaItem) other;
        // Through equal, a null artist or title matches only another null, so items lacking
        // metadata compare without throwing.
        return equal(artist, item.artist) && equal(title, item.title);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal items hash alike; for example,
        // artist "A" (65) and title "B" (66) give 31*65+66 = 2081.
        return 31 * (artist == null ? 0 : artist.hashCode()) + (title == null ? 0 : title.hashCode());
    }

    @Override
    public String toString() {
        // Null when no title is set.
        return title;
    }
}
