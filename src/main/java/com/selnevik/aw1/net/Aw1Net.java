package com.selnevik.aw1.net;

import com.selnevik.utils.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The one TCP connection to the hub in AP mode. Each message goes out as UTF-8 JSON followed by
 * "\n". The calls return at once: connecting, sending and closing run in call order on a thread of
 * their own, and Aw1NetAccept reads the replies.
 */
public class Aw1Net {

	private static final String TAG = "Aw1Net";
	private static final int CONNECT_TIMEOUT = 5000;

	private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "aw1-net");
			t.setDaemon(true);
			return t;
		}
	});
	private static Socket socket;

	/**
	 * Opens the connection (closing one still open) and sends payload on it.
	 */
	public static void getStart(final String ip, final int port, final String payload) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				close();
				try {
					Socket s = new Socket();
					s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
					socket = s;
					Aw1NetAccept.listen(s);
					write(s, payload);
				} catch (IOException e) {
					Log.e(TAG, "connect " + ip + ":" + port + " " + e);
				}
			}
		});
	}

	/**
	 * Sends on the connection already open; without one the message is dropped.
	 */
	public static void getSend(final String payload) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (socket == null) {
					Log.e(TAG, "not connected, dropped " + payload);
					return;
				}
				try {
					write(socket, payload);
				} catch (IOException e) {
					Log.e(TAG, "send " + e);
				}
			}
		});
	}

	public static void getClose() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				close();
			}
		});
	}

	private static void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Log.e(TAG, "close " + e);
			}
			socket = null;
		}
	}

	private static void write(Socket s, String payload) throws IOException {
		OutputStream out = s.getOutputStream();
		out.write((payload + "\n").getBytes("UTF-8"));
		out.flush();
	}
}
