package com.lanvebex.portallauncher.webstarter.util;

import java.io.InputStream;
import java.io.OutputStream;

// Gobble the output of a stream..

class StreamRedirector extends Thread {
	InputStream input;
	OutputStream output;

	byte[] buffer = new byte[32];

	public StreamRedirector(InputStream input, OutputStream output, String name) {
		super(name);
		this.input = input;
		this.output = output;
	}

	public void run() {
		int len;
		try {
			while ((len = input.read(buffer)) > 0) {
				output.write(buffer, 0, len);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
