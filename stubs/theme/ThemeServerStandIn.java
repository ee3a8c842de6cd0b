package theme;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stands in for the theme catalogue server (cdn.example/themes/), which can't be had: serves the
 * files of a folder (themes_list.xml, themes_list_version.json, pictures) over HTTP on
 * 127.0.0.1, and points the "themes.server" setting at itself. Runs and tests start it.
 */
public class ThemeServerStandIn {
    private final HttpServer server;

    public ThemeServerStandIn(final File folder) throws java.io.IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/themes/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring("/themes/".length()));
            byte[] data = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(data != null ? 200 : 404, data != null ? data.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (data != null) out.write(data);
            }
        });
        server.start();
        System.setProperty("themes.server", getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/themes/";
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("themes.server");
    }
}
