package com.prisario.mediaplayer.lyric.entity;

import java.io.File;

/** A subtitle (or, for audio, lyric) file offered for a media item. */
public class VideoSubtitleFile {
    /** getType of a subtitle file (.srt, .ass ...). */
    public static final int TYPE_SUBTITLE = 0;
    /** getType of a lyric file (.lrc). */
    public static final int TYPE_LYRIC = 1;

    private final String path;
    private final String title;
    private final String summary;

    public VideoSubtitleFile(File file) {
        path = file.getAbsolutePath();
        title = file.getName();
        summary = file.getParent();
    }

    public String getPath() {
        return path;
    }

    /** The file name, extension included. */
    public String getTitle() {
        return title;
    }

    /** The folder the file is in. */
    public String getSummary() {
        return summary;
    }

    public int getType() {
        return title.toLowerCase().endsWith(".lrc") ? TYPE_LYRIC : TYPE_SUBTITLE;
    }

    /** The title: the list's index bar files the item under its first letter. */
    @Override
    public String toString() {
        return title;
    }
}
