package com.velriria.yyhuanzhe;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

import static com.velriria.yyhuanzhe.AppDriver.closeAll;

/** Each test runs against a freshly seeded stubs/ backend, and its screens end with it. */
public abstract class WithBackend {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        closeAll();
        server.stop();
    }
}
