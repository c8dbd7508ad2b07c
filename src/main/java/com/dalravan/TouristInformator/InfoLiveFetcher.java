/*
 * Fetches the info-live unit list from a SOAP service and parses it into Unitate objects. The
 * constructor reads the device position, stores it in Globals and builds the request envelope
 * once, with language, category, position, paging limits and perimeter. Fetch sends that envelope,
 * gives the XML string in the first body property to UnitateHandler and returns its list, or null
 * on any failure. Two static helpers gunzip data to a UTF-8 string.
 */
package com.dalravan.TouristInformator;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class InfoLiveFetcher {
	private final String NAMESPACE = "http://ns.example/";
	private final String METHOD_NAME = "internalFunctionXML";
	private final String SOAP_ACTION = "SQLSelectXML";
	private final  String URL="http://api.example/soap";
	
	/**
	 * Built once per fetcher, so the position in the request is the one read when the fetcher was
	 * constructed.
	 */
	private final SoapSerializationEnvelope envelope;
	private Globals GlobalVariables;
	
	public InfoLiveFetcher(String language, Context context) {
		SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
		GlobalVariables = (Globals) context.getApplicationContext();

		Request.addProperty("function", "SOAPGetUnitList");
		Request.addProperty("soaplang", language);
		Request.addProperty("category", "5"); //5 - Info live category
		
        MyLocation loc = new MyLocation(context);
      	GpsCoord gps = loc.getGPS();
      	// Fresh coordinates are saved to Globals first; the option string below reads them back
      	// from there.
      	GlobalVariables.SetLocLatitude(gps.GetLatitude());
      	GlobalVariables.SetLocLongitude(gps.GetLongitude());
     	
      	// Option string of latitude, longitude, then the fixed values 0 and 61, comma-separated.
      	String str_gps=String.valueOf(GlobalVariables.GetLocLatitude())+","+String.valueOf(GlobalVariables.GetLocLongitude())+",0,61" ;
        Request.addProperty("option", str_gps);
		Request.addProperty("limitstart", "0");
		// Starts at 0 with a limit of 20000, so one call asks for the whole result set rather than
		// a page.
		Request.addProperty("limit", "20000");
		Request.addProperty("perimetru",String.valueOf(GlobalVariables.getPerimetru()));
		
		envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelope.dotNet = false;
		envelope.setOutputSoapObject(Request);

		
	}

	public List<Unitate> Fetch() {
		HttpTransportSE httpRequest = new HttpTransportSE(URL);		
	    UnitateHandler unitatiParser = new UnitateHandler();
	    ArrayList<Unitate> unitati=null;
		try {
			httpRequest.debug = true;
			httpRequest.call(SOAP_ACTION, envelope);

			// The service returns the unit list as an XML string in the first property of the
			// response body, which is then parsed separately.
			SoapObject result = (SoapObject) envelope.bodyIn;
			String res = result.getProperty(0).toString();
			
			// Xml.parse drives UnitateHandler as a SAX handler over the string; getUnitati then
			// returns the units it collected.
			Xml.parse(res, unitatiParser);
			unitati = unitatiParser.getUnitati();
		} catch (Exception e) {
			// Any failure in the call, the cast or the parse ends here; unitati is still null, and
			// callers treat null as "no update".
			e.printStackTrace();
		}

		return unitati;
	}
	
	public static String Decompress(String zipText) throws IOException {

	    // The decoded bytes start with a 4-byte prefix, and the gzip stream begins right after it.
	    byte[] gzipBuff = Base64.decode(zipText);
	    
	    // skip the 4-byte length prefix before the gzip data
	    ByteArrayInputStream memstream = new ByteArrayInputStream(
	            gzipBuff, 4, gzipBuff.length-4);

	    GZIPInputStream gzin = new GZIPInputStream(memstream);
	    final int buff_length = 8192;
	    byte[] buffer = new byte[buff_length];
	    int read_bytes = 0;  
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // Reads in 8192-byte chunks until the stream reports end (-1), writing only the bytes
	    // actually read each time.
	    while((read_bytes = gzin.read(buffer,0,buff_length))!=-1){
	        baos.write(buffer,0,read_bytes);
	    }
	    gzin.close();

	    buffer = baos.toByteArray();
	    baos.close();
	    // The whole decompressed buffer is decoded as UTF-8 at once, so multi-byte characters are
	    // never split across chunks.
	    return new String(buffer, "UTF-8");

	    }	
	
	@SuppressWarnings("resource")
	public static String decompress(byte[] compressed) throws IOException {
	    ByteArrayInputStream is = new ByteArrayInputStream(compressed);
	    GZIPInputStream gis = new GZIPInputStream(is, 32);
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    byte[] data = new byte[32];
	    int bytesRead;
	    while ((bytesRead = gis.read(data)) != -1) {          
	        baos.write(data, 0, bytesRead);
	    }
	    gis.close();
	    is.close();
	    return baos.toString("UTF-8");
	}	
	

}
