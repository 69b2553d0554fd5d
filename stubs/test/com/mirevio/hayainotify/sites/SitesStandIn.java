// Stand-in for the source websites (the anime and manga sites that the APIs/*Utils scrapers read,
// MangaEden's JSON api and the cover-image hosts), which can't be reached here. A test-side helper:
// two okhttp3 MockWebServers on loopback ports become the JVM's HTTP proxy (http.proxyHost/Port)
// and its https CONNECT tunnel (https.proxyHost/Port), so the app's own, unchanged URLs and HTTP
// clients (jsoup, Picasso, OkHttp) reach it. It serves, for http(s)://<host>/<path>, the file
// <root>/<host>/<path> of the folder its caller names:
//  - a path ending in "/" (or naming a folder) is served from that folder's index.html;
//  - a query string is part of the file name, unencoded as sent: .../ongoing?page=2 is the file
//    "ongoing?page=2" (https://host/?q=1 is "index.html?q=1");
//  - a missing file is a 404 (the app sees an IOException);
//  - .json is application/json, .png image/png, .jpg/.jpeg image/jpeg, anything else (also no
//    extension) text/html; text types say charset=utf-8.
// The folder is read on each request, so a test may write or change pages after start().
// TLS: served with the key in the PKCS12 key store named by the system property sites.keystore
// (password "sitespass", alias "sites"), which the build makes for the hosts of the app's https
// URLs and which the test JVM trusts (javax.net.ssl.trustStore).
package com.mirevio.hayainotify.sites;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

public final class SitesStandIn {

    private static final char[] PASSWORD = "sitespass".toCharArray();

    private final File root;
    private final MockWebServer httpProxy = new MockWebServer();
    private final MockWebServer httpsTunnel = new MockWebServer();
    private final List<String> requested = new CopyOnWriteArrayList<>();

    private SitesStandIn(File root) {
        this.root = root;
    }

    /** Starts both servers over root and points the JVM's http and https proxies at them. */
    public static SitesStandIn start(File root) throws IOException {
        SitesStandIn sites = new SitesStandIn(root);
        sites.httpProxy.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        sites.httpProxy.setDispatcher(sites.new Pages(false));
        sites.httpProxy.start(InetAddress.getLoopbackAddress(), 0);

        sites.httpsTunnel.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        sites.httpsTunnel.useHttps(sslContext().getSocketFactory(), true);
        sites.httpsTunnel.setDispatcher(sites.new Pages(true));
        sites.httpsTunnel.start(InetAddress.getLoopbackAddress(), 0);

        System.setProperty("http.proxyHost", sites.httpProxy.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(sites.httpProxy.getPort()));
        System.setProperty("https.proxyHost", sites.httpsTunnel.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(sites.httpsTunnel.getPort()));
        return sites;
    }

    /** Shuts both servers down and clears the proxy properties. */
    public void stop() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        httpProxy.shutdown();
        httpsTunnel.shutdown();
    }

    /** The full URLs asked for so far (http and https, in order; not the CONNECTs). */
    public List<String> requested() {
        return new ArrayList<>(requested);
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("sites.keystore");
        if (path == null) {
            throw new IOException("System property sites.keystore is not set");
        }
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, PASSWORD);
            KeyManagerFactory keys =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("Can't load " + path, e);
        }
    }

    /** Answers the requests of one server from the folder. */
    private final class Pages extends Dispatcher {
        private final boolean tunnel;

        Pages(boolean tunnel) {
            this.tunnel = tunnel;
        }

        @Override
        public MockResponse peek() {
            // Each https connection opens with a CONNECT, after which the tunnel turns to TLS.
            return tunnel ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
                    : super.peek();
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if ("CONNECT".equals(request.getMethod())) {
                return new MockResponse();
            }
            // Proxy requests: "GET http://host/path HTTP/1.1"; in the tunnel: "GET /path ...".
            String target = request.getRequestLine().split(" ")[1];
            String url = tunnel ? "https://" + request.getHeader("Host") + target : target;
            requested.add(url);
            HttpUrl parsed = HttpUrl.parse(url);
            try {
                File file = parsed == null ? null : fileFor(parsed);
                if (file == null || !file.isFile()) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse()
                        .setHeader("Content-Type", contentType(file.getName()))
                        .setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
            } catch (IOException e) {
                return new MockResponse().setResponseCode(500);
            }
        }
    }

    /** root/host/path segments (decoded), the query kept on the last name; null outside root. */
    private File fileFor(HttpUrl url) throws IOException {
        File file = new File(root, url.host());
        List<String> segments = url.pathSegments();
        for (int i = 0; i < segments.size(); i++) {
            String name = segments.get(i);
            boolean last = i == segments.size() - 1;
            if (last && url.encodedQuery() != null) {
                name = (name.isEmpty() ? "index.html" : name) + "?" + url.encodedQuery();
            }
            if (!name.isEmpty()) {
                file = new File(file, name);
            }
        }
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        String base = root.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base) ? file : null;
    }

    /** By the file name's extension, before any query. */
    private static String contentType(String name) {
        String lower = name.replaceFirst("\\?.*", "").toLowerCase(Locale.ROOT);
        if (lower.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "text/html; charset=utf-8";
    }
}
