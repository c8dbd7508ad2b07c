package com.dalravan.TouristInformator;

import android.content.Context;
import android.util.Xml;

import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Quick search over SOAP: the units whose name contains the keyword, with distances from the
 * current position. The request is built once in the constructor.
 */
public class SearchFetcher {
	private final String NAMESPACE = "http://www.namespace.example/";
	private final String METHOD_NAME = "internalFunctionXML";
	private final String SOAP_ACTION = "SQLSelectXML";
	private final String URL = "http://www.service.example/soap";

	private final SoapSerializationEnvelope envelope;

	public SearchFetcher(String keyword, String language, Context context) {
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("function", "SOAPSearchUnits");
		request.addProperty("soaplang", language);
		request.addProperty("keyword", keyword);

		// "lat,lon" of the current position, e.g. "45.6427,25.5887".
		MyLocation loc = new MyLocation(context);
		GpsCoord gps = loc.getGPS();
		String str_gps = String.valueOf(gps.GetLatitude()) + ","
				+ String.valueOf(gps.GetLongitude());
		request.addProperty("option", str_gps);

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
	}

	/**
	 * Returns null on any network, response or parse failure.
	 */
	public List<Unitate> Fetch() {
		HttpTransportSE httpRequest = new HttpTransportSE(URL);
		UnitateHandler unitatiParser = new UnitateHandler();
		List<Unitate> unitati = null;
		try {
			httpRequest.debug = true;
			httpRequest.call(SOAP_ACTION, envelope);

			// The first property of the response body is an XML string of unit records.
			String res = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
			Xml.parse(res, unitatiParser);
			unitati = unitatiParser.getUnitati();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return unitati;
	}
}
