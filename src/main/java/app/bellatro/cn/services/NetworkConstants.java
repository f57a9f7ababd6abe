package app.bellatro.cn.services;

/**
 * Server addresses. All of them derive from one setting: the Java system property
 * "bellatro.server", else the environment variable BELLATRO_SERVER, else http://127.0.0.1:8080.
 */
public class NetworkConstants {

    private static final String SERVER = readServer();

    public static final String REST_URL_PREFIX = SERVER + "/rest";
    public static final String H5_SERVER_URL = SERVER;
    public static final String WEB_SERVER_URL = SERVER;
    public static final String UPLOAD_PIC_SERVER_URL = SERVER + "/upload";

    /** H5 首页, the page OnLineCheckThread also probes. */
    public static String hearurl = H5_SERVER_URL + "/index.html";

    /** Written by OnLineCheckThread, read by WebRequestCache. */
    public static boolean isOnline = true;

    private static String readServer() {
        String server = System.getProperty("bellatro.server");
        if (server == null || server.length() == 0) {
            server = System.getenv("BELLATRO_SERVER");
        }
        if (server == null || server.length() == 0) {
            server = "http://127.0.0.1:8080";
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    public static class NetworkHelper {

        /**
         * Joins a path onto REST_URL_PREFIX with one "/".
         */
        public static String getRestUrl(String path) {
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            return REST_URL_PREFIX + "/" + path;
        }
    }
}
