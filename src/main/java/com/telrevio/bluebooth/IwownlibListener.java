/*
 * Receives a raw byte array delivered through onIwownlib.
 */
package com.telrevio.bluebooth;

public  interface IwownlibListener {
	public void onIwownlib(byte[] lib);
}
