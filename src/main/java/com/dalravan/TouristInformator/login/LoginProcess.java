/*
 * Performs a sign-in as one blocking SOAP 1.1 call. Login wraps the email and password in a
 * request naming SoapUserLogin and posts it over HTTP. It then parses the reply with LoginHandler
 * and builds a User only when both an id and a token came back. Every other outcome returns null
 * and sets ErrorMessage for getErrorMessage, and because the call blocks, Login must run off the
 * main thread.
 */
package com.dalravan.TouristInformator.login;

import android.util.Xml;

import com.dalravan.TouristInformator.User;

import java.net.ConnectException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginProcess {
	private final SoapSerializationEnvelope envelope;

	private final String NAMESPACE = "http://www.travelguide.example/";
	private final String METHOD_NAME = "internalFunctionXML";
	private final String SOAP_ACTION = "internalFunctionXML";

	private final String URL = "https://www.travelguide.example/soap";
	
	String Email;
	String Password;
	String ErrorMessage;
	public String getErrorMessage()
	{
		return this.ErrorMessage;
	}
	
	
	public LoginProcess(String email,String password)
	{
		this.Email = email;
		this.Password = password;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	}
	public User Login()
	{
		User logedUser;
		
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		// All calls go to one generic method; the function property selects the server-side
		// operation.
		request.addProperty("function", "SoapUserLogin");
		request.addProperty("email", this.Email);
		request.addProperty("password", this.Password);
        
        envelope.dotNet = false;

        envelope.setOutputSoapObject(request);

        try {
        	HttpTransportSE httpRequest = new HttpTransportSE(URL);
            httpRequest.debug = false;
            
            httpRequest.call(SOAP_ACTION, envelope);

            SoapObject response = (SoapObject) envelope.bodyIn;
        	
        	LoginHandler loginParser = new LoginHandler();
        	// The reply's first property carries an XML document as text, which is parsed a second
        	// time with the handler.
        	Xml.parse(response.getProperty(0).toString(), loginParser);
        	String UserID = loginParser.getUserID();
        	String Token = loginParser.getUserToken();
        	
        	ErrorMessage = loginParser.getErrorMessage();
        	// Whitespace-only values count as missing, so a reply holding only an error message
        	// yields null.
        	if(!UserID.trim().isEmpty() && !Token.trim().isEmpty())
        	{
        		logedUser = new User(UserID,Email,Token);
        	}
        	else
        	{
        		logedUser = null;
        	}
        }
        catch (ConnectException ex) {
            ex.printStackTrace();
            ErrorMessage = "Conexiune la internet intrerupt\u0103. \u00cencearc\u0103 din nou";
            logedUser = null;
        }
        catch (Exception e) {
            e.printStackTrace();
            ErrorMessage = e.toString();
            logedUser = null;
        }
        return logedUser;
	}

}
