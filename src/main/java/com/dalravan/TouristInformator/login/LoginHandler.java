package com.dalravan.TouristInformator.login;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the answer of SoapUserLogin and SoapUserRegister: one record with userid,
 * usertoken and errormessage. Tags are matched case-insensitively by local name. Values not in
 * the answer stay "", so no getter returns null.
 */
public class LoginHandler extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================

	private String userID = "";
	private String userToken = "";
	private String errorMessage = "";
	private String currentNodeText = "";

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public String getUserID() {
		return userID;
	}

	public String getUserToken() {
		return userToken;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	// ===========================================================
	// Methods
	// ===========================================================
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A br tag adds a line break to the current text instead of resetting it.
		if (localName.equalsIgnoreCase("br")) {
			currentNodeText += "\r\n";
		} else {
			currentNodeText = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text can arrive in several chunks, so it is accumulated.
		currentNodeText += new String(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase("userid")) {
			userID = currentNodeText;
		} else if (localName.equalsIgnoreCase("usertoken")) {
			userToken = currentNodeText;
		} else if (localName.equalsIgnoreCase("errormessage")) {
			errorMessage = currentNodeText;
		}
	}
}
