/*
 * Requests the subcategory list for one language from a SOAP service and turns the XML reply into
 * Subcategory objects. The constructor builds the SOAP 1.1 envelope once, holding the function
 * name and the language as request properties. Fetch then sends that envelope, reads the first
 * property of the response body as an XML string and feeds it to a SubcatHandler, whose collected
 * list it returns. The two static helpers inflate gzip data into UTF-8 text and are not part of
 * the fetch path.
 */
package com.dalravan.TouristInformator;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SubcatFetcher {
	/**
	 * Built in the constructor and reused by every Fetch call; after a call, ksoap2 leaves the
	 * parsed response in its bodyIn.
	 */
	SoapSerializationEnvelope envelope;
	
	private final String NAMESPACE = "http://namespace.example/";
	private final String METHOD_NAME = "internalFunctionXML";
	private final String SOAP_ACTION = "SQLSelectXML";
	private final String URL = "http://soap-host.example/soap";
	private Globals GlobalVariables;
	
	/**
	 * The context is used only to reach the application object, so the application class must be
	 * Globals or the cast throws ClassCastException.
	 */
	public SubcatFetcher(String language, Context context){
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);	
		GlobalVariables = (Globals)context.getApplicationContext();
		request.addProperty("function", "SOAPGetSubCats");
		request.addProperty("soaplang",language);
                
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
	}
	
	/**
	 * The call is synchronous. Any exception from the transport, the cast or the parsing is
	 * printed and swallowed, so a failure returns null rather than an empty list, and callers must
	 * check for null.
	 */
	public List<Subcategory> Fetch(){
		HttpTransportSE httpRequest = new HttpTransportSE(URL);
		List<Subcategory> categories = null;
        SubcatHandler subcatParser = new SubcatHandler();
		try {
            httpRequest.debug = true;
			httpRequest.call(SOAP_ACTION, envelope);
            SoapObject result = (SoapObject)envelope.bodyIn;
            // The service returns the XML document as the first property of the response object,
            // so it is taken as a string before SAX parsing.
            String res = result.getProperty(0).toString();
            Xml.parse(res, subcatParser);
            categories = subcatParser.getCategories();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categories;
	}

	/**
	 * Decoded bytes are read starting at offset 4, and those prefix bytes are never checked. The
	 * inflated output is gathered in 8192-byte chunks and decoded as UTF-8 only once it is
	 * complete.
	 */
	public static String Decompress(String zipText) throws IOException 
	{	       
            byte[] gzipBuff = Base64.decode(zipText);
            // the first 4 bytes hold the uncompressed length
            ByteArrayInputStream memstream = new ByteArrayInputStream(gzipBuff, 4, gzipBuff.length-4);
            GZIPInputStream gzin = new GZIPInputStream(memstream);
            byte[] tempBuffer = new byte[8192];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (true)
            {
                int size = gzin.read(tempBuffer, 0, tempBuffer.length);
                // read returns -1 only at end of stream, which is the sole exit from the loop.
                if( size == -1) break;
                baos.write(tempBuffer, 0, size);
            }
            gzin.close();
            byte[] buffer = baos.toByteArray();
            baos.close();
            return new String(buffer, "UTF-8");
	}

	/**
	 * Inflates raw gzip bytes that have no prefix, using 32-byte input and read buffers, and
	 * returns them decoded as UTF-8.
	 */
	public static String decompress(byte[] compressed) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(compressed);
		GZIPInputStream gis = new GZIPInputStream(in, 32);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] data = new byte[32];
		int bytesRead = 0;
		while( (bytesRead = gis.read(data)) != -1)
		{
			// The chunks of up to 32 bytes are joined first and decoded as UTF-8 at the end, so a
			// character split between two chunks stays whole.
			baos.write(data, 0, bytesRead);
		}
		gis.close();
		in.close();
		return baos.toString("UTF-8");
	}	
	
	
	
}
