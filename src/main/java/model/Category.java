/*
 * Immutable frame category: the constructor sets it once and the getters only read it back. The
 * local database returns these grouped by frame type, and a tapped category's id goes to
 * SubCategoryActivity as the category_id extra.
 */
package model;

/**
 * A frame category. Its thumbnail is at folder + fileName on the server.
 */
public class Category {
    private final int id;
    private final String name;
    private final String folder;
    private final String fileName;

    public Category(int id, String name, String folder, String fileName) {
        this.id = id;
        this.name = name;
        this.folder = folder;
        this.fileName = fileName;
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

    public String getFileName() {
        return fileName;
    }
}
