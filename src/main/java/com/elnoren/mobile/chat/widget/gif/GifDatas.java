package com.elnoren.mobile.chat.widget.gif;

import android.graphics.Movie;

import java.io.IOException;
import java.io.InputStream;

/**
 * A decoded animated emoticon, shared by every span that shows it: the animation read once from its stream, and
 * the square size (in pixels) it is drawn at.
 */
public class GifDatas {
    private final Movie movie;
    private final int size;

    public GifDatas(InputStream in, int size) {
        Movie decoded = null;
        try {
            decoded = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        this.movie = decoded;
        this.size = size;
    }

    /** The animation, or null when the stream held none. */
    public Movie getMovie() {
        return movie;
    }

    public int getSize() {
        return size;
    }

    /** Length of one run of the animation in ms; a single frame counts as 0. */
    public int getDuration() {
        return movie == null ? 0 : movie.duration();
    }
}
