// Stand-in for org.ksoap2.SoapEnvelope of ksoap2-android (that library is not on Maven Central).
package org.ksoap2;

/**
 * A SOAP envelope. Only SOAP 1.1 is written; the transport puts the reply's body in bodyIn.
 */
public class SoapEnvelope {
	public static final int VER11 = 110;
	/** Namespace of the SOAP 1.1 envelope. */
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The body element of the reply, set by the transport's call. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
	}
}
