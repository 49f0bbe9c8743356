/*
 * Holds an app listing's package name, display name and description together with its stats
 * object, and builds the store links from the package name.
 */
package com.telrarex.api;

public class AppInfo {
    private String packageName;
    private AppStats stats;
    private String name;
    private String description;

    public AppInfo(String packageName, String name, String description) {
        this.packageName = packageName;
        this.stats = new AppStats();
        this.name = name;
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The market-scheme link is for an installed store app; StoreOpener switches to getWebUrl when
     * no activity can handle it.
     */
    public String getMarketUrl() {
        return "market://details?id=" + getPackageName();
    }

    public String getWebUrl() {
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public AppStats getStats() {
        return stats;
    }

    public String getShareText() {
        return getWebUrl();
    }
}
