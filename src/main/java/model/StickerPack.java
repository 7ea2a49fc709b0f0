/*
 * Sticker pack record whose fields, except downloaded, are all final. A pack can therefore stay in
 * one list while setDownloaded changes its state in place, and every holder of that same reference
 * sees the change.
 */
package model;

/**
 * A sticker pack. Its cover is at encodedBase + encodedSuffix on the server; folder is the pack's
 * server folder name. Only the downloaded flag changes after construction.
 */
public class StickerPack {
    private final int id;
    private final String name;
    private final String folder;
    private final String encodedBase;
    private final String encodedSuffix;
    private final int stickerCount;
    /**
     * Fixed at construction and reported by isTrending; it has no setter.
     */
    private final boolean trending;
    /**
     * Starts from the constructor argument and changes only through setDownloaded, which stores
     * the new value with no check and no other effect.
     */
    private boolean downloaded;

    public StickerPack(int id, String name, String folder, String encodedBase, String encodedSuffix,
                       int stickerCount, boolean trending, boolean downloaded) {
        this.id = id;
        this.name = name;
        this.folder = folder;
        this.encodedBase = encodedBase;
        this.encodedSuffix = encodedSuffix;
        this.stickerCount = stickerCount;
        this.trending = trending;
        this.downloaded = downloaded;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFolder() {
        return folder;
    }

    public String getEncodedBase() {
        return encodedBase;
    }

    public String getEncodedSuffix() {
        return encodedSuffix;
    }

    public int getStickerCount() {
        return stickerCount;
    }

    public boolean isTrending() {
        return trending;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
