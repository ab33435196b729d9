// Stand-in for the SDK's event server: runs on this machine (127.0.0.1), receives the events that
// MultivariateAPI.pushEvent POSTs and keeps them in memory. Start it with
// `java com.privitro.multivariate_core.server.EventServer` (port 8787, the default
// multivariate_server_url) or, in tests, new EventServer(0) and point MultivariateAPI.SERVER_URL
// at getUrl().
package com.privitro.multivariate_core.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EventServer {
    public static final int DEFAULT_PORT = 8787;

    /** One received event: the JSON body and its X-Signature header. */
    public static class Event {
        public final String body;
        public final String signature;

        Event(String body, String signature) {
            this.body = body;
            this.signature = signature;
        }
    }

    private final HttpServer server;
    private final List<Event> events = new ArrayList<>();

    /** Port 0 takes any free port. */
    public EventServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/events", exchange -> {
            if (!exchange.getRequestMethod().equals("POST")) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String signature = exchange.getRequestHeaders().getFirst("X-Signature");
            synchronized (events) {
                events.add(new Event(body, signature));
            }
            System.out.println("event " + body + " signature " + signature);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/events";
    }

    /** A copy of the events received so far, oldest first. */
    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static void main(String[] args) throws IOException {
        EventServer eventServer = new EventServer(DEFAULT_PORT);
        eventServer.start();
        System.out.println("Event server listening on " + eventServer.getUrl());
    }
}
