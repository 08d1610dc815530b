/*
 * Static settings; HttpClient copies baseUrl only once at construction, and debugMode turns on
 * request-header logging.
 */
package com.obvovo.config;

public class AppConfig {

    public static String baseUrl = "https://betagame.portal.example/";

    public static String loginUrl = "https://www.portal.example/play/html/payForGame/login";

    public static String payResultUrl = "https://www.portal.example/play/html/serviceHall/payResult";

    public static boolean debugMode = false;

}
