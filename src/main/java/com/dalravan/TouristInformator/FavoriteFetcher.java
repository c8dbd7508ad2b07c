/*
 * Builds one SOAP 1.1 request asking the server for the favourite places in a given language,
 * sending the comma-separated favourite ids and the device position. Fetch sends that request and
 * parses the reply. The constructor reads the position once, so a fetcher reports where the device
 * was when it was created.
 */
package com.dalravan.TouristInformator;

import android.content.Context;
import android.util.Xml;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class FavoriteFetcher {
	
	private final String NAMESPACE = "http://www.service.example/";
	private final String METHOD_NAME = "internalFunctionXML";
	private final String SOAP_ACTION = "SQLSelectXML";
	private final String URL = "http://www.service.example/soap";
	private final SoapSerializationEnvelope envelope;
	
	public FavoriteFetcher(String language, String favorits, Context c) {
		
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("function", "SOAPGetUnitFavList");
		   request.addProperty("soaplang", language);
		   request.addProperty("favorits", favorits == null ? "0" : favorits);
		   
		    MyLocation loc = new MyLocation(c);
			GpsCoord gps = loc.getGPS();
			// Position travels as one option string, latitude first: 44.4 and 26.1 give
			// "44.4,26.1".
			String str_gps = String.valueOf(gps.GetLatitude())+","+String.valueOf(gps.GetLongitude());
			request.addProperty("option", str_gps);
		
		   envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		   envelope.dotNet =  false;
		   envelope.setOutputSoapObject(request);
		   
	}

	public List<Unitate> Fetch() {
		HttpTransportSE httpRequest = new HttpTransportSE(URL);
		UnitateHandler unitatiParser = new UnitateHandler();
		
		ArrayList<Unitate> unitati = null;

		try {
			httpRequest.debug = true;
		
			httpRequest.call(SOAP_ACTION, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			// The first body property holds the XML text, which the SAX handler turns into the
			// list.
			String res = result.getProperty(0).toString();
			Xml.parse(res, unitatiParser);
			
			unitati = unitatiParser.getUnitati();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return unitati;
	}
};
