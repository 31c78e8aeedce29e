/*
 * Stand-in for ksoap2's HttpTransportSE: POSTs the envelope to the URL as SOAP 1.1 over
 * HttpURLConnection and reads the reply into the envelope's bodyIn. An HTTP error or a SOAP
 * Fault throws an IOException.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {

	private static final int TIMEOUT = 20000;

	/**
	 * Set by callers; this stand-in keeps no request or reply dumps.
	 */
	public boolean debug;

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] request = envelope.write().getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();

			int status = connection.getResponseCode();
			// A SOAP 1.1 Fault comes back with status 500: its reply is read so the fault is
			// reported; any other status that isn't 200 fails at once.
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR) {
				throw new IOException("HTTP " + status + " en " + url);
			}
			InputStream in = (status == HttpURLConnection.HTTP_OK) ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP " + status + " sin respuesta en " + url);
			}
			try {
				envelope.parse(in);
			} finally {
				in.close();
			}
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " en " + url);
			}
		} finally {
			connection.disconnect();
		}
	}
}
