/*
 * Keeps one JDK HttpServer in a static field. start and stop are synchronized; start does nothing
 * while a server exists, and stop clears the field so the server can be started again. Each
 * request path maps to a file under the root folder.
 */
package com.pelbevex.birthday.videomaker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

/**
 * Serves stubs/server/ (the content server's stand-in) at the address that the build gives in
 * videomaker.server.
 */
public class ContentServer {
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        // Relative to the working directory unless videomaker.server.root names another folder.
        final File root = new File(System.getProperty("videomaker.server.root", "stubs/server"));
        int port = URI.create(System.getProperty("videomaker.server")).getPort();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(root, exchange.getRequestURI().getPath());
                if (!file.isFile()) {
                    // A length of -1 means no body. Directories and missing files both get a 404.
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                // The file is read whole so its exact length can go in the header.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            // A delay of 0 stops at once, without waiting for open exchanges.
            server.stop(0);
            server = null;
        }
    }
}
