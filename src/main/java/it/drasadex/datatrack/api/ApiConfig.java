/*
 * Holds one static base URL; getBaseUrl returns null until setBaseUrl runs.
 */
package it.drasadex.datatrack.api;

public class ApiConfig {

    private static String baseUrl;

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }
}
