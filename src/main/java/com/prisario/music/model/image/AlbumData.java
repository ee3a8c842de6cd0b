package com.prisario.music.model.image;

import com.prisario.music.model.image.artwork.ArtworkRequest;

/**
 * What ActivityAlbumGetter looks pictures up for: the words of the search (a song's or album's
 * title and its artist) and the song or set whose cover the chosen picture becomes.
 */
public class AlbumData {
    public final String title;
    public final String artist;
    final ArtworkRequest request;

    public AlbumData(ArtworkRequest request) {
        this.request = request;
        this.title = request.getTitle();
        this.artist = request.isMusic() ? request.getMusic().getArtist() : request.getMusicSet().getArtist();
    }
}
