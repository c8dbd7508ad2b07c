package com.dalravan.TouristInformator;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Loads one page (20 units) of a category for the list tabs. Online it asks SOAPGetUnitList around
 * the current position, or in the chosen city when a city list is shown. Offline (Globals) it
 * reads the whole category from the city file DownloadFetcher saved; there is no paging offline,
 * so any page after the first is empty.
 */
public class CazariFetcher {
	private final String NAMESPACE = "http://www.namespace.example/";
	private final String METHOD_NAME = "internalFunctionXML";
	private final String SOAP_ACTION = "SQLSelectXML";
	private final String URL = "http://www.service.example/soap";

	private final SoapSerializationEnvelope envelope;
	private Globals GlobalVariables;
	private String catID;
	private String language;
	private int offset;

	public CazariFetcher(String _catID, String _language, int _offset, Context context) {
		GlobalVariables = (Globals) context.getApplicationContext();
		catID = _catID;
		language = _language;
		offset = _offset;

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("function", "SOAPGetUnitList");
		request.addProperty("soaplang", language);
		request.addProperty("category", catID);

		// The current position is stored in Globals first, and the option is built from it:
		// "lat,lon", or "lat,lon,cityId" when the list shows a chosen city.
		MyLocation loc = new MyLocation(context);
		GpsCoord gps = loc.getGPS();
		GlobalVariables.SetLocLatitude(gps.GetLatitude());
		GlobalVariables.SetLocLongitude(gps.GetLongitude());

		String str_gps = String.valueOf(GlobalVariables.GetLocLatitude()) + ","
				+ String.valueOf(GlobalVariables.GetLocLongitude());
		if (GlobalVariables.IsCityList())
			str_gps += "," + GlobalVariables.getCityID();
		request.addProperty("option", str_gps);
		request.addProperty("limitstart", String.valueOf(offset));
		request.addProperty("limit", "20");
		request.addProperty("perimetru", String.valueOf(GlobalVariables.getPerimetru()));

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
	}

	/**
	 * Returns null when the request, the offline file or the parse fails.
	 */
	public List<Unitate> Fetch() {
		if (GlobalVariables.isOffline())
			return FetchOffline();

		HttpTransportSE httpRequest = new HttpTransportSE(URL);
		UnitateHandler unitatiParser = new UnitateHandler();
		List<Unitate> unitati = null;
		try {
			httpRequest.debug = true;
			httpRequest.call(SOAP_ACTION, envelope);

			// The first property of the response body is an XML string.
			String res = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
			Xml.parse(res, unitatiParser);
			unitati = unitatiParser.getUnitati();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return unitati;
	}

	/**
	 * Reads <external storage>/TIData/<language>/<city id>/<category>.dat, e.g. TIData/ro/10/1.dat,
	 * which holds the encrypted SOAPGetUnitList answer for the whole city.
	 */
	private List<Unitate> FetchOffline() {
		if (offset > 0)
			return new ArrayList<Unitate>();

		List<Unitate> unitati = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File file = new File(Environment.getExternalStorageDirectory(), "TIData/" + language + "/"
					+ GlobalVariables.getCityID() + "/" + catID + ".dat");
			try {
				StringBuilder text = new StringBuilder();
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) {
					text.append(line);
					text.append('\n');
				}
				br.close();

				UnitateHandler unitatiParser = new UnitateHandler();
				Xml.parse(SimpleCrypto.decrypt("ENCRYPTION_KEY_PLACEHOLDER", text.toString()), unitatiParser);
				unitati = unitatiParser.getUnitati();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return unitati;
	}
}
