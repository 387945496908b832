package com.selnevik.aw1.net;

import com.selnevik.utils.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Reads what the hub sends on the Aw1Net connection and hands each JSON object, as text, to the
 * receiver given to RevData. Objects are found by their braces, so a newline between them is
 * optional. The receiver is called on the reading thread.
 */
public class Aw1NetAccept {

	public interface Analyze {
		void analyze(String data);
	}

	private static volatile Analyze receiver;

	public static void RevData(Analyze analyze) {
		receiver = analyze;
	}

	static void listen(final Socket socket) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					read(new BufferedInputStream(socket.getInputStream()));
				} catch (IOException e) {
					// closed by Aw1Net or by the hub
				}
			}
		}, "aw1-accept");
		t.setDaemon(true);
		t.start();
	}

	private static void read(InputStream in) throws IOException {
		ByteArrayOutputStream msg = new ByteArrayOutputStream();
		int depth = 0;
		boolean inString = false, escape = false;
		int b;
		while ((b = in.read()) != -1) {
			// bytes between objects (newlines) are skipped
			if (depth == 0 && b != '{') {
				continue;
			}
			msg.write(b);
			if (inString) {
				if (escape) {
					escape = false;
				} else if (b == '\\') {
					escape = true;
				} else if (b == '"') {
					inString = false;
				}
			} else if (b == '"') {
				inString = true;
			} else if (b == '{') {
				depth++;
			} else if (b == '}' && --depth == 0) {
				String data = msg.toString("UTF-8");
				msg.reset();
				Analyze a = receiver;
				if (a != null) {
					a.analyze(data);
				} else {
					Log.e("Aw1NetAccept", "no receiver for " + data);
				}
			}
		}
	}
}
