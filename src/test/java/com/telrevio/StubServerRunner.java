package com.telrevio;

import server.StubServer;

/** Starts the stub server (stubs/server) once on the port of the server setting (9088) for the app's start. */
public class StubServerRunner {

	private static StubServer server;

	public static synchronized StubServer start() throws Exception {
		if (server == null) {
			server = new StubServer(9088);
			server.start();
		}
		return server;
	}
}
