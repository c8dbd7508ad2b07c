/*
 * Requests the unit list from a SOAP 1.1 service. The constructor builds the request once from
 * language, coordinate option and area. Fetch sends it with ksoap2 and reads the first property of
 * the response body as XML text. A UnitateHandler SAX handler parses that text, and Fetch returns
 * the handler's list. Any failure gives null.
 */
package com.dalravan.TouristInformator;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MapUnitatiFetcher {
	
		private final String NAMESPACE = "http://www.namespace.example/";
		private final String METHOD_NAME = "internalFunctionXML";
		private final String SOAP_ACTION = "SQLSelectXML";
		private final String URL = "http://www.service.example/soap";
		private final SoapSerializationEnvelope envelope;
		

		public  MapUnitatiFetcher(String language, Integer Area, String coord, Context context) {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("function","SOAPGetUnitListSolid");
			request.addProperty("soaplang", language);
			request.addProperty("option", coord);
			// String.valueOf turns a null Area into the text "null".
			request.addProperty("area", String.valueOf(Area));
			
			
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Non-.NET encoding style for the envelope.
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
		}

		public List<Unitate> Fetch() {
			HttpTransportSE httpRequest = new HttpTransportSE(URL);
		    UnitateHandler unitateParser = new UnitateHandler();
		    
			List<Unitate> unitati;
			try {
				// Debug mode keeps the raw response text, which is logged below as responseDump.
				httpRequest.debug = true;
				httpRequest.call(SOAP_ACTION, envelope);
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.d("responsedump",httpRequest.responseDump);
				Log.d("response",response.toString());
				// The first property of the response body holds the XML document as text.
				Xml.parse(response.getProperty(0).toString(), unitateParser);
				unitati = unitateParser.getUnitati();
			} catch (Exception e) {
				e.printStackTrace();
				// Any network, cast or parse error gives null, so callers must check for it.
				unitati = null;
			}
			return unitati;

		}
		
}
