/*
 * Read-only ad settings built by LocalDatabase.getLastSync from the single stored config row; the
 * no-argument constructor gives the state before any sync.
 */
package core;

/**
 * The ad config of the last sync. A new AdConfig() has every ad off, no sync time, no share link
 * and a failure cap of 3.
 */
public class AdConfig {
    private String lastSyncTime = "";
    private int syncInterval;
    /**
     * Null until set by the full constructor.
     */
    private String shareLink;
    private boolean adsEnabled;
    private boolean bannerEnabled;
    private boolean interstitialEnabled;
    private boolean nativeEnabled;
    // How many failed ad loads in a row a screen retries before it stops.
    private int frequency = 3;

    public AdConfig() {
    }

    /**
     * getLastSync maps a blank share link to null and a null sync time to "", so that is what
     * these fields hold.
     */
    public AdConfig(String lastSyncTime, int syncInterval, String shareLink, boolean adsEnabled, boolean bannerEnabled,
                    boolean interstitialEnabled, boolean nativeEnabled, int frequency) {
        this.lastSyncTime = lastSyncTime;
        this.syncInterval = syncInterval;
        this.shareLink = shareLink;
        this.adsEnabled = adsEnabled;
        this.bannerEnabled = bannerEnabled;
        this.interstitialEnabled = interstitialEnabled;
        this.nativeEnabled = nativeEnabled;
        this.frequency = frequency;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss", or "" when never synced.
     */
    public String getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * Minutes between syncs.
     */
    public int getSyncInterval() {
        return syncInterval;
    }

    /**
     * The link to share the app with, or null when the config has none.
     */
    public String getShareLink() {
        return shareLink;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public boolean isBannerEnabled() {
        return bannerEnabled;
    }

    public boolean isInterstitialEnabled() {
        return interstitialEnabled;
    }

    public boolean isNativeEnabled() {
        return nativeEnabled;
    }

    public int getFrequency() {
        return frequency;
    }
}
