/*
 * Asks a SOAP service for cities matching a search string and parses the reply into City objects.
 * The constructor builds the request once with the search function, language and text. Each Fetch
 * call sends it, reads the first property of the response body as an XML string and parses it with
 * a new CityHandler.
 */
package com.dalravan.TouristInformator.add;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.dalravan.TouristInformator.City;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CityFetcher {
	/**
	 * Main variables here
	 * */

	private final String NAMESPACE = "http://www.travel-app.example/";
	private final String METHOD_NAME = "internalFunctionXML";
	private final String SOAP_ACTION = "SQLSelectXML";
	private final String URL = "https://www.travel-app.example/soap";
	/**
	 * Built once in the constructor and reused by every Fetch call.
	 */
	private final SoapSerializationEnvelope envelope;
	/**
	 * Constructs the SOAP object
	 * Method name, input names and input variables must be provided and in corresponding positions
	 * */
	public CityFetcher(String lang, String str, Context context)
	{
		SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
		Request.addProperty("function","SOAPGetSearchCityList");

		Request.addProperty("soaplang",lang);
		Request.addProperty("search",str);
		//construct envelope
		envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.dotNet = false;
		envelope.setOutputSoapObject(Request);
	}

	public ArrayList<City> Fetch()
	{
        // Stays null when the call or the parse throws, so callers must treat null apart from an
        // empty list.
        ArrayList<City> cities = null;
		//init SOAP with URL and parameters
		HttpTransportSE httpRequest = new HttpTransportSE(URL);
		CityHandler ch = new CityHandler();

		try
		{
			// With debug on, the transport keeps dumps of the request and response.
			httpRequest.debug = true;
			//make request
			httpRequest.call(SOAP_ACTION, envelope);
			//store response
			String result = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
			Log.d("result", result);
			// Parses the XML string synchronously into the handler before its list is read.
			Xml.parse(result, ch);


            cities = ch.getCities();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return(cities);
	}
}
