package ORG.fenrotra.ber;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A connection to a server that takes BER requests and answers each with one BER record, as a
 * Z39.50 server does.
 */
public class BerConnect {
	private final Socket socket;
	private final OutputStream out;
	private final InputStream in;

	public BerConnect(String host, int port) throws IOException {
		socket = new Socket(host, port);
		out = socket.getOutputStream();
		in = new BufferedInputStream(socket.getInputStream());
	}

	/** Sends the request and reads the answer (host and port name the server this connects to). */
	public BerString doRequest(BerString request, String host, int port) throws IOException {
		out.write(request.record());
		out.flush();
		return new BerString(in);
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
