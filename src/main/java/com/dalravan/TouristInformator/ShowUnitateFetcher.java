/*
 * Loads the details of one unit either from a local file or from a SOAP service, depending on the
 * offline flag held in Globals. The constructor always builds the SOAPGetUnit request with the
 * language, the unit ID and the device's current latitude and longitude from MyLocation, even when
 * the request is later used offline. GetUnitate then either reads and decrypts the stored file or
 * makes the SOAP call. In both cases it parses the XML with ShowUnitateHandler.
 */
package com.dalravan.TouristInformator;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ShowUnitateFetcher {
	private final String NAMESPACE = "http://www.city-guide.example/";
	private final String METHOD_NAME = "internalFunctionXML";
	private final String SOAP_ACTION = "SQLSelectXML";
	private final String URL = "http://www.city-guide.example/soap";

	private final SoapSerializationEnvelope envelope;
	private Globals GlobalVariables;
	private String language;
	private Integer unitateID;

	public ShowUnitateFetcher(Integer _unitateID, String _language,
			Context context) {
		// The application context is cast to Globals, so the app's Application class must be
		// Globals or this throws ClassCastException.
		GlobalVariables = (Globals) context.getApplicationContext();
		unitateID = _unitateID;
		language = _language;

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("function", "SOAPGetUnit");
		request.addProperty("lang", language);
		request.addProperty("uid", String.valueOf(unitateID));

		MyLocation loc = new MyLocation(context);
		GpsCoord gps = loc.getGPS();
		// Sent as "lat,long": for example, 45.5 and 25.1 give "45.5,25.1".
		String str_gps = String.valueOf(gps.GetLatitude()) + ","
				+ String.valueOf(gps.GetLongitude());

		request.addProperty("latlong", str_gps);

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
	}

	/**
	 * Returns null when external storage is not mounted, the file cannot be read, decryption or
	 * parsing fails, or the SOAP call fails.
	 */
	public Unitate GetUnitate() {
		Unitate unitate = null;
		if (GlobalVariables.isOffline()) {
			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File sdcard = Environment.getExternalStorageDirectory();
				// Offline data lives under external storage at TIData/<language>/<city
				// ID>/units/<unit ID>.dat, so language en, city 3 and unit 12 give
				// TIData/en/3/units/12.dat.
				File file = new File(sdcard, "/TIData/" + language + "/"
						+ GlobalVariables.getCityID() + "/units/" + unitateID
						+ ".dat");
				StringBuilder text = new StringBuilder();

				FileReader fr = null;
				try {
					fr = new FileReader(file);
					BufferedReader br = new BufferedReader(fr);
					String line;
					while ((line = br.readLine()) != null) {
						// readLine drops line endings, so '\n' is added back after each line.
						text.append(line);
						text.append('\n');
					}
					br.close();
					// only parse once the whole file has been read
					try {
						ShowUnitateHandler unitateParser = new ShowUnitateHandler();
						// The file holds encrypted text; SimpleCrypto.decrypt with a fixed key
						// yields the XML that is then parsed.
						Xml.parse(SimpleCrypto.decrypt("ENCRYPTION_KEY_PLACEHOLDER",
								text.toString()), unitateParser);
						unitate = unitateParser.getUnitate();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (IOException ex) {
				}
			}
		} else {
			HttpTransportSE httpRequest = new HttpTransportSE(URL);
			ShowUnitateHandler unitateParser = new ShowUnitateHandler();
			try {
				httpRequest.debug = true;
				httpRequest.call(SOAP_ACTION, envelope);
				Xml.parse(((SoapObject) envelope.bodyIn).getProperty(0)
						.toString(), unitateParser);
				unitate = unitateParser.getUnitate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return unitate;
	}
}
