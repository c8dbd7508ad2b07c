/*
 * Fetches the review comments for one unit from a SOAP service. The constructor builds a SOAP 1.1
 * request naming the SOAPGetComments function with the unit ID and language. GetComments sends
 * that request, takes the first property of the response body as an XML string, and parses it with
 * ShowReviewsHandler into Comment objects.
 */
package com.dalravan.TouristInformator;

import android.content.Context;
import android.util.Xml;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ShowReviewsFetcher {
	private final String NAMESPACE = "http://www.city-guide.example/";
	private final String METHOD_NAME = "internalFunctionXML";
	private final String SOAP_ACTION = "SQLSelectXML";
	private final String URL = "http://www.city-guide.example/soap";
	private final SoapSerializationEnvelope envelope;

	public ShowReviewsFetcher(String unitateID, String aktLanguage,
			Context context) {
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("function", "SOAPGetComments");
		request.addProperty("uid", unitateID);
		request.addProperty("lang", aktLanguage);
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
	}

	/**
	 * Returns null, not an empty list, when the call, the cast or the parse throws; the exception
	 * is only printed. The envelope built in the constructor is reused, so each call resends the
	 * same request.
	 */
	public List<Comment> GetComments() {
		HttpTransportSE httpRequest = new HttpTransportSE(URL);
		ArrayList<Comment> comments = null;
		ShowReviewsHandler ReviewParser = new ShowReviewsHandler();
		try {
			httpRequest.debug = true;
			httpRequest.call(SOAP_ACTION, envelope);
			Xml.parse(((SoapObject) envelope.bodyIn).getProperty(0).toString(),
					ReviewParser);
			comments = ReviewParser.getComments();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comments;
	}
}
