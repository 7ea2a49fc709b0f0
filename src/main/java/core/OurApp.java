/*
 * Immutable record of one of the developer's listed apps: the constructor sets its name, store
 * package and icon path once, and the getters only read them back. The local database returns
 * lists of these, and the exit screen shows their names.
 */
package core;

/**
 * One of the developer's other apps: name, store package and icon path on the server.
 */
public class OurApp {
    private final String name;
    private final String packageName;
    private final String icon;

    public OurApp(String name, String packageName, String icon) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getPackage() {
        return packageName;
    }

    public String getIcon() {
        return icon;
    }
}
