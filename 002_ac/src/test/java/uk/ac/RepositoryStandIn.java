/*
 * Starts a RepositoryServer for tests and gives the application settings whose URLs reach it,
 * built from the port it actually bound.
 */
package uk.ac;

import java.net.InetAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import stubs.repository.RepositoryServer;

/**
 * The repository stand-in on a free loopback port over a new folder, and the settings of
 * uk/conf/application.properties that point at it.
 */
public class RepositoryStandIn {

    public static RepositoryServer start() throws Exception {
        // Port 0 lets the system pick a free port; each call uses a new temporary folder, which
        // nothing here deletes.
        RepositoryServer server = new RepositoryServer(InetAddress.getLoopbackAddress(), 0,
                Files.createTempDirectory("repository").toFile());
        server.start();
        return server;
    }

    public static Map<String, String> settings(RepositoryServer server) {
        // getPort gives the bound port, not the 0 passed in.
        String host = "127.0.0.1:" + server.getPort();
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("dspace.additem.path", "http://" + host + "/axis/services/AddItem");
        // The three SRU search settings all point at the same endpoint.
        settings.put("dspace.path", "http://" + host + "/sru?");
        settings.put("zetoc.path", "http://" + host + "/sru?");
        settings.put("catalogue.path", "http://" + host + "/sru?");
        // This value carries no scheme, unlike the URLs above.
        settings.put("dspace.location", host + "/dspace-oai");
        return settings;
    }
}
