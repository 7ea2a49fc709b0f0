/*
 * Host part for runs and tests, standing in for the server address that Global would decode from
 * its hidden key (not decoded here): starts the stand-in AppServer and points the app at it.
 */
package stubs;

import com.fenveno.dualphotoeditor.Global;

/**
 * Starts the stand-in server once (lazily) and sets the app's server address to it. Call it after
 * the application exists (Global.onCreate sets the address from its own strings), e.g. in a
 * test's setup; Global.folderName ("media/") comes from R.string.folder as Global reads it.
 */
public final class ServerHelper {

    private static AppServer server;

    private ServerHelper() {
    }

    /**
     * The running server, started on the first call.
     */
    public static synchronized AppServer server() {
        if (server == null) {
            server = AppServer.start();
        }
        return server;
    }

    /**
     * Sets Global.apiKey to http://127.0.0.1:&lt;port&gt;/ and Global.apiBaseUrl to apiKey + "api/".
     */
    public static AppServer pointAppAtServer() {
        AppServer appServer = server();
        Global.apiKey = "http://127.0.0.1:" + appServer.port() + "/";
        Global.apiBaseUrl = Global.apiKey + "api/";
        return appServer;
    }
}
