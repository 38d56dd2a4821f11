package com.telrevio;

import java.net.BindException;

import server.StubServer;

/**
 * Starts the stub server (stubs/server) once on the port of the server setting (9088), for the app's start and the
 * tests that go through the screens. Where another test run holds the port, it waits for it (up to two minutes).
 */
public class StubServerRunner {

	private static StubServer server;

	public static synchronized StubServer start() throws Exception {
		for (int tries = 0; server == null; tries++) {
			try {
				server = new StubServer(9088);
				server.start();
			} catch (BindException e) {
				// 240 sleeps of 500 ms make the two minutes; the attempt after the last sleep
				// rethrows its BindException.
				if (tries == 240) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
		return server;
	}
}
