/*
 * Requests recommended cities for a country from the same SOAP service used for units. The
 * constructor builds the request from country code and language. Fetch sends it with ksoap2 and
 * parses the first property of the response body with a RecommendedCityHandler. It returns the
 * parsed cities, or null if anything fails.
 */
package com.dalravan.TouristInformator;

import android.content.Context;
import android.util.Xml;

import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RecommendedCitiesFetcher {
	
		private final String NAMESPACE = "http://www.namespace.example/";
		private final String METHOD_NAME = "internalFunctionXML";
		private final String SOAP_ACTION = "SQLSelectXML";
		private final String URL = "http://www.service.example/soap";
		private final SoapSerializationEnvelope envelope;
		

		public RecommendedCitiesFetcher(String CountryCode, String language, Context context) {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("function","SOAPGetRecommendedCities");
			request.addProperty("soaplang", language);
			request.addProperty("country", CountryCode);
			
			
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Non-.NET encoding style for the envelope.
			envelope.dotNet = false;
			envelope.setOutputSoapObject(request);
		}

		public List<City> Fetch() {
			HttpTransportSE httpRequest = new HttpTransportSE(URL);
		    RecommendedCityHandler cityParser = new RecommendedCityHandler();
			List<City> cities;
			try {
				httpRequest.debug = true;
				httpRequest.call(SOAP_ACTION, envelope);
				SoapObject response = (SoapObject) envelope.bodyIn;

				// The first property of the response body holds the XML document as text.
				Xml.parse(response.getProperty(0).toString(), cityParser);
				cities = cityParser.getCities();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure gives null, so callers must check for it.
				cities = null;
			}
			return cities;
		}
}
