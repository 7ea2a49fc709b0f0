/*
 * Immutable wrapper around one picture's Uri, fixed at construction and never changed.
 */
package model;

import android.net.Uri;

/**
 * A picture shown in a grid, by its Uri.
 */
public class Image {
    private final Uri uri;

    public Image(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
