/*
 * Registers a new account as one blocking SOAP 1.1 call. Register sends the name, email, password,
 * city and country under SoapUserRegister to the same endpoint and method as LoginProcess. The
 * reply is read with LoginHandler, so it has the same shape as a sign-in reply. A User, already
 * signed in, is returned only when both an id and a token come back; otherwise null is returned
 * and ErrorMessage explains why.
 */
package com.dalravan.TouristInformator.login;

import android.util.Xml;

import com.dalravan.TouristInformator.User;

import java.net.ConnectException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RegistrareProcess {
	private final SoapSerializationEnvelope envelope;

	private final String NAMESPACE = "http://www.travelguide.example/";
	private final String METHOD_NAME = "internalFunctionXML";
	private final String SOAP_ACTION = "internalFunctionXML";

	private final String URL = "https://www.travelguide.example/soap";
	
	String Email;
	String Password;
	String Name;
	String Country;
	String City;
	String ProfilPublic;
	String ErrorMessage;
	String Validated;
	String Sex;


	
	public String getErrorMessage()
	{
		return this.ErrorMessage;
	}
	
	
	/**
	 * Parameters arrive as email, password, name, city, country, and callers must keep this order.
	 */
	public RegistrareProcess(String email,String password,String nume,String city,String country)
	{
		this.Email = email;
		this.Password = password;
		this.Name = nume;
		this.City= city;
		this.Country = country;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	}
	public User Register()
	{
		User logedUser;
		
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("function", "SoapUserRegister");
		request.addProperty("name", this.Name);
		request.addProperty("email", this.Email);
		request.addProperty("password", this.Password);
		request.addProperty("city", this.City);
		request.addProperty("country", this.Country);
		
        envelope.dotNet = false;

        envelope.setOutputSoapObject(request);

        try {
        	HttpTransportSE httpRequest = new HttpTransportSE(URL);
            httpRequest.debug = false;
            
            httpRequest.call(SOAP_ACTION, envelope);

            SoapObject response = (SoapObject) envelope.bodyIn;
        	
        	LoginHandler loginParser = new LoginHandler();
        	Xml.parse(response.getProperty(0).toString(), loginParser);
        	String UserID = loginParser.getUserID();
        	String Token = loginParser.getUserToken();
        	
        	ErrorMessage = loginParser.getErrorMessage();
        	// As in sign-in, the account counts as created only if both id and token are
        	// non-blank; the User carries the email as typed.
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
