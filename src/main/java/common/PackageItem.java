/*
 * An immutable package row as LocalDatabase reads it, shown on a card by the package adapters.
 */
package common;

/**
 * A frame package of a category, with its cover image path on the server.
 */
public class PackageItem {
    private final String packageId;
    private final String packageName;
    private final String packageTitle;
    /**
     * A server path; the adapters turn it into an address with AppUtil.buildUrl.
     */
    private final String cover;
    /**
     * Read from is_trending, which is also the flag LocalDatabase.getPackages filters on.
     */
    private final boolean trending;

    public PackageItem(String packageId, String packageName, String packageTitle, String cover, boolean trending) {
        this.packageId = packageId;
        this.packageName = packageName;
        this.packageTitle = packageTitle;
        this.cover = cover;
        this.trending = trending;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageTitle() {
        return packageTitle;
    }

    public String getCover() {
        return cover;
    }

    public boolean isTrending() {
        return trending;
    }
}
