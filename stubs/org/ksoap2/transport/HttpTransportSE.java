// Stand-in for org.ksoap2.transport.HttpTransportSE of ksoap2-android (that library is not on Maven
// Central).
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Posts a SOAP 1.1 request over HTTP. The system property "soap.endpoint", when set, replaces
 * the address given to the constructor.
 */
public class HttpTransportSE {
	/** When true, call keeps the raw reply in responseDump. */
	public boolean debug;
	public String responseDump;
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * Sends the envelope's request and puts the reply in its bodyIn. A SOAP Fault or an HTTP
	 * error throws an IOException.
	 */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] request = envelope.write().getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("soap.endpoint", url)).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", soapAction);
		connection.setFixedLengthStreamingMode(request.length);
		OutputStream out = connection.getOutputStream();
		out.write(request);
		out.close();

		int status = connection.getResponseCode();
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null)
			throw new IOException("HTTP request failed, HTTP status: " + status);
		byte[] reply = in.readAllBytes();
		in.close();
		if (debug)
			responseDump = new String(reply, "UTF-8");
		// A Fault (sent with status 500) throws here with its own text.
		envelope.parse(new ByteArrayInputStream(reply));
		if (status >= 400)
			throw new IOException("HTTP request failed, HTTP status: " + status);
	}
}
