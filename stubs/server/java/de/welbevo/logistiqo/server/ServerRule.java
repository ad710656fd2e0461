package de.welbevo.logistiqo.server;

import org.junit.rules.ExternalResource;

/**
 * JUnit rule for tests that talk to StubServer, the stand-in for the firm's servers. It starts the
 * server once per JVM and, before each test (as @Rule) or test class (as @ClassRule), reloads the
 * seed data and forgets what was received.
 */
public class ServerRule extends ExternalResource {

    @Override
    protected void before() {
        StubServer.start();
        StubServer.reset();
    }
}
