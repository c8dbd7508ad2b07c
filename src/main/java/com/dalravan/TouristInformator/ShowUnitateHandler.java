/*
 * SAX handler that fills a single Unitate from the unit XML. Text is collected between tags as it
 * is for reviews: each opening tag except br clears the buffer, br appends a line break, and
 * character chunks are appended. Each closing tag that names a known field copies the buffer into
 * that field of the one Unitate created in the constructor, converting to Integer or Double where
 * needed. Unknown tags are ignored, and getUnitate returns that object after the parse even if no
 * known tags appeared.
 */
package com.dalravan.TouristInformator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ShowUnitateHandler extends DefaultHandler {
	private Unitate currentUnitate;
	private String currentNodeText;

	public ShowUnitateHandler() {
		// Created up front, so a document without any known tags still yields an empty Unitate
		// rather than null.
		currentUnitate = new Unitate();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// A br inside a text field appends CRLF so descriptions keep their line breaks; text
		// written before the br survives only because br skips the reset that other opening tags
		// perform.
		if (localName.equalsIgnoreCase("br")) {
			currentNodeText += "\r\n";
		} else {
			currentNodeText = "";
		}

	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		currentNodeText += new String(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// map the parsed XML data onto the Unitate object
		if (localName.equalsIgnoreCase("l_name")) {
			currentUnitate.setUnitateName(currentNodeText);
		} else if (localName.equalsIgnoreCase("u_id")) {
			// Numeric fields such as u_id, u_distance_from and u_recommended are converted without
			// a blank check, so empty or non-numeric text throws and stops the parse.
			currentUnitate.setUnitateID(Integer.valueOf(currentNodeText));
		} else if (localName.equalsIgnoreCase("u_images")) {
			currentUnitate.setUnitImage(currentNodeText);
		} else if (localName.equalsIgnoreCase("u_sscat")) {
			currentUnitate.setUnitSubSubCat(currentNodeText);
		} else if (localName.equalsIgnoreCase("u_city")) {
			currentUnitate.setUnitCity(currentNodeText);
		} else if (localName.equalsIgnoreCase("u_classification")) {
			currentUnitate.setClasification(currentNodeText);
		} else if (localName.equalsIgnoreCase("u_status_1")) {
			currentUnitate.setRoomStatus(currentNodeText);
		} else if (localName.equalsIgnoreCase("u_open_today")) {
			currentUnitate.setOpenToday(currentNodeText);
		} else if (localName.equalsIgnoreCase("u_open_time")) {
			currentUnitate.setOpenTime(currentNodeText);
		} else if (localName.equalsIgnoreCase("u_distance_from")) {
			currentUnitate.setUnitateDistance(Double.valueOf(currentNodeText));
		} else if (localName.equalsIgnoreCase("u_capacity")) {
			currentUnitate.setRoomCapacitate(currentNodeText);
		} else if (localName.equalsIgnoreCase("u_gastro_type")) {
			currentUnitate.setGastroType(currentNodeText);
		} else if (localName.equalsIgnoreCase("u_capacity_unit")) {
			currentUnitate.setCapacitate(currentNodeText);
		} else if (localName.equalsIgnoreCase("u_address")) {
			currentUnitate.setAddress(currentNodeText);
		} else if (localName.equalsIgnoreCase("l_desc")) {
			currentUnitate.setDescription(currentNodeText);
		} else if (localName.equalsIgnoreCase("u_vote_count")) {
			currentUnitate.setVotCount(currentNodeText);
		} else if (localName.equalsIgnoreCase("u_url")) {
			currentUnitate.setUrl(currentNodeText);
		} else if (localName.equalsIgnoreCase("u_map")) {
			currentUnitate.setMap(currentNodeText);
		} else if (localName.equalsIgnoreCase("u_phonenumber")) {
			currentUnitate.setTelefon(currentNodeText);
		} else if (localName.equalsIgnoreCase("u_lat")) {
			// Coordinates are handled differently: blank or whitespace-only text is stored as 0.0
			// instead of failing, so "  " gives a latitude of 0.0.
			if (!currentNodeText.trim().equalsIgnoreCase(""))
				currentUnitate.setLatitude(Double.valueOf(currentNodeText));
			else
				currentUnitate.setLatitude(0.0);
		} else if (localName.equalsIgnoreCase("u_long")) {
			if (!currentNodeText.trim().equalsIgnoreCase(""))
				currentUnitate.setLongitude(Double.valueOf(currentNodeText));
			else
				currentUnitate.setLongitude(0.0);
		} else if (localName.equalsIgnoreCase("u_email")) {
			currentUnitate.setEmail(currentNodeText);
		} else if (localName.equalsIgnoreCase("u_recommended")) {
			currentUnitate.setRecomandat(Integer.valueOf(currentNodeText));
		}

	}

	public Unitate getUnitate() {
		return this.currentUnitate;
	}
}
