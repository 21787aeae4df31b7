// Stand-in for Twitter's sign-in service (api.twitter.com): Twitter is not rebuilt. A tiny HTTP
// server (com.sun.net.httpserver) answers twitter4j's OAuth 1.0a steps and the user look-up with
// the account that the run or the test sets with setAccount(id, name, screenName):
//   POST oauth/request_token -> a request token, remembering the oauth_callback
//   GET  oauth/authorize     -> 302 to the callback with oauth_token and oauth_verifier, or with
//                               denied=... when no account is set (authorize() gives the same URL)
//   POST oauth/access_token  -> an access token for the account, with user_id and screen_name
//   GET  1.1/account/verify_credentials.json -> the account as a Twitter user
// Signatures are not checked. start() points twitter4j at it through twitter4j's own system
// properties (twitter4j.oauth.requestTokenURL, .authorizationURL, .authenticationURL,
// .accessTokenURL, twitter4j.restBaseURL), which each new ConfigurationBuilder reads.
package com.twitter.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class TwitterStandIn {
    private static HttpServer server;
    private static volatile String[] account; // id, name, screen name
    private static final Map<String, String> callbacks = new ConcurrentHashMap<>(); // request token -> callback
    private static final Map<String, String> verifiers = new ConcurrentHashMap<>(); // request token -> verifier
    private static final Map<String, String[]> users = new ConcurrentHashMap<>();   // access token -> account

    private TwitterStandIn() {
    }

    /** The Twitter account that signs in; a null id means none (authorisation is denied). */
    public static void setAccount(String id, String name, String screenName) {
        account = id == null ? null : new String[]{id, name, screenName};
    }

    /** Starts the server once, on port (0: a free one), points twitter4j at it; returns its base URL. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", TwitterStandIn::handle);
            server.start();
        }
        String base = baseUrl();
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
        System.setProperty("twitter4j.restBaseURL", base + "1.1/");
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized String baseUrl() {
        return server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Where the authorisation page sends the browser: takes the authorisation URL or its token. */
    public static String authorize(String authorizationUrlOrToken) {
        String token = authorizationUrlOrToken.replaceAll("^.*oauth_token=([^&]*).*$", "$1");
        String callback = callbacks.get(token);
        if (callback == null) {
            return null;
        }
        String sep = callback.contains("?") ? "&" : "?";
        if (account == null) {
            return callback + sep + "denied=" + token;
        }
        String verifier = newId("v");
        verifiers.put(token, verifier);
        return callback + sep + "oauth_token=" + token + "&oauth_verifier=" + verifier;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex);
        String token = String.valueOf(p.get("oauth_token"));
        String[] user = account;
        if (path.endsWith("/oauth/request_token")) {
            String requestToken = newId("rt");
            callbacks.put(requestToken, p.containsKey("oauth_callback") ? p.get("oauth_callback") : "oob");
            send(ex, 200, "oauth_token=" + requestToken + "&oauth_token_secret=s" + requestToken
                    + "&oauth_callback_confirmed=true");
        } else if (path.endsWith("/oauth/authorize") || path.endsWith("/oauth/authenticate")) {
            String location = authorize(token);
            if (location != null) {
                ex.getResponseHeaders().set("Location", location);
            }
            send(ex, location == null ? 401 : 302, location == null ? "Unknown request token" : location);
        } else if (path.endsWith("/oauth/access_token")) {
            String verifier = verifiers.remove(token);
            if (verifier == null || !verifier.equals(p.get("oauth_verifier")) || user == null) {
                send(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
                return;
            }
            String accessToken = user[0] + "-" + newId("at");
            users.put(accessToken, user);
            send(ex, 200, "oauth_token=" + accessToken + "&oauth_token_secret=s" + accessToken
                    + "&user_id=" + user[0] + "&screen_name=" + user[2]);
        } else if (path.endsWith("/account/verify_credentials.json") && users.containsKey(token)) {
            user = users.get(token);
            String image = "\"" + baseUrl() + "profile_images/" + user[0] + "/photo_normal.png\"";
            send(ex, 200, "{\"id\":" + user[0] + ",\"id_str\":\"" + user[0] + "\",\"name\":" + quote(user[1])
                    + ",\"screen_name\":" + quote(user[2]) + ",\"profile_image_url\":" + image
                    + ",\"profile_image_url_https\":" + image
                    + ",\"created_at\":\"Mon Jan 01 00:00:00 +0000 2018\"}");
        } else {
            send(ex, path.contains("/account/") ? 401 : 404, "{\"errors\":[{\"code\":34,\"message\":\"No such page or token.\"}]}");
        }
    }

    private static String newId(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The OAuth header's parameters, the query's and a form body's, together. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String header = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (header.startsWith("OAuth ")) {
            form(header.substring(6).replaceAll("\"\\s*,\\s*", "&").replace("\"", ""), p);
        }
        form(ex.getRequestURI().getRawQuery(), p);
        form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String type = body.startsWith("{") ? "application/json" : "text/plain";
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
