/*
 * Immutable frame record read through its getters. When a frame is picked, its id, name and url
 * are copied into the FrameSettings statics, for example 102, f102.png and frames/11/f102.png.
 */
package model;

/**
 * A frame of a package: its file name and its image path on the server.
 */
public class Frame {
    private final int id;
    private final String name;
    private final String url;

    public Frame(int id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
