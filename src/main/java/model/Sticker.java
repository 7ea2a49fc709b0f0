/*
 * Immutable sticker record: the constructor sets id, name and encryptedPath once, and the getters
 * only read them back, so nothing here changes after construction.
 */
package model;

/**
 * A sticker of a pack: its file name and its image path on the server.
 */
public class Sticker {
    private final int id;
    private final String name;
    private final String encryptedPath;

    public Sticker(int id, String name, String encryptedPath) {
        this.id = id;
        this.name = name;
        this.encryptedPath = encryptedPath;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEncryptedPath() {
        return encryptedPath;
    }
}
