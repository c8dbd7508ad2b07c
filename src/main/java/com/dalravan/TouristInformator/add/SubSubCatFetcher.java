/*
 * Builds a SOAP 1.1 request once, in the constructor, asking the remote service to run its
 * sub-subcategory function for a given language and category ID. Fetch then sends that request
 * over HTTP and reads the first property of the response body as XML text. It parses that text
 * with SubSubCatHandler and returns the list the handler collected. If the call or the parse
 * throws, the exception is printed and Fetch returns null, so callers must check for null.
 */
package com.dalravan.TouristInformator.add;

import android.content.Context;
import android.util.Xml;

import com.dalravan.TouristInformator.Subcategory;

import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SubSubCatFetcher {
    
	private final String NAMESPACE = "http://www.guide-service.example/";
	private final String METHOD_NAME = "internalFunctionXML";
	private final String SOAP_ACTION = "SQLSelectXML";
	private final String URL = "http://www.guide-service.example/soap";
	
	/**
	 * Built in the constructor and reused on every Fetch call, so a single fetcher always sends
	 * the same language and category.
	 */
	private final SoapSerializationEnvelope envelope;
	 
    public SubSubCatFetcher(String language, String catID, Context context)
    {
           SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
           
           // The service chooses what to run from this "function" property. The two properties
           // after it are its arguments.
           request.addProperty("function","SOAPGetSubSubCats");

           request.addProperty("soaplang",language);
           request.addProperty("catID",catID);
            
           envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
           envelope.dotNet = false;
           envelope.setOutputSoapObject(request);
    }
    
    public List<Subcategory> Fetch()
    {
    	List<Subcategory> subsubcatResult=null;
    	HttpTransportSE httpRequest = new HttpTransportSE(URL);
    	SubSubCatHandler subsubcatParser = new SubSubCatHandler(); 
    	
    	try
    	{
    		httpRequest.debug = true;
		    httpRequest.call(SOAP_ACTION, envelope);
		    // The body's first property carries the whole answer as an XML string, which is parsed
		    // again below.
		    String res=((SoapObject)envelope.bodyIn).getProperty(0).toString();
		    
		    // Parse XML response
		    Xml.parse(res,subsubcatParser);
		    subsubcatResult=subsubcatParser.getCategories();
    	}
       	    
	    catch (Exception e){
	         e.printStackTrace();
	    }	    

        // Stays null when anything above throws, because the assignment from the parser is never
        // reached.
        return subsubcatResult;
    }
}
