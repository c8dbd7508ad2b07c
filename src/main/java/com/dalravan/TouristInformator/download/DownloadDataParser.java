/*
 * SAX handler that turns each record of a unit list into a UnitData holding the unit ID, map URL
 * and image strings. Text from both u_img and u_images elements goes into the record's image list.
 * getData returns every record completed so far.
 */
package com.dalravan.TouristInformator.download;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DownloadDataParser extends DefaultHandler {
	private ArrayList<String> pictures=new ArrayList<String>();
	private UnitData currentUnitate;
	private String currentNodeText;
	private ArrayList<UnitData> units=new ArrayList<UnitData>();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if(localName.equalsIgnoreCase("record")) {
			currentUnitate=new UnitData();
			// A new list per record stops one unit's images from appearing under the next unit.
			pictures=new ArrayList<String>();
		}	
		currentNodeText="";
	}
	
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		currentNodeText=currentNodeText+new String(ch, start, length);
	}

	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		if(localName.equalsIgnoreCase("u_img")) {
			// The text is stored as-is; one entry may hold several URLs joined by '|', which
			// DownloadFetcher splits.
			pictures.add(currentNodeText);
		}
		else
		if(localName.equalsIgnoreCase("u_images")) {
			pictures.add(currentNodeText);
		}
		else
		if(localName.equalsIgnoreCase("u_id")) {
			// A u_id or u_map ending before any record start finds currentUnitate null.
			currentUnitate.setID(currentNodeText);
		}
		else
		if(localName.equalsIgnoreCase("u_map")) {
			currentUnitate.setMap(currentNodeText);
		}
		else
		if(localName.equalsIgnoreCase("record")) {
			// The unit keeps this very list; the next record start replaces pictures rather than
			// clearing it, so the stored list is not changed later.
			currentUnitate.setImages(pictures);
			units.add(currentUnitate);
		}
	}
	
	
	/**
	 * Returns the handler's own list, not a copy.
	 */
	public ArrayList<UnitData> getData() {
		return units;

	}
}
