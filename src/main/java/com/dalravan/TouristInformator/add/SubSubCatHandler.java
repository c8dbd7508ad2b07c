package com.dalravan.TouristInformator.add;

import com.dalravan.TouristInformator.Subcategory;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that makes one Subcategory per <record>: the ID from ssc_id, kept as given
 * ("subcatId-subsubcatId", which SendUnitFetcher splits), the name from l_name. Tag names are
 * matched ignoring case.
 */
public class SubSubCatHandler extends DefaultHandler {
	// ===========================================================
	// Fields
	// ===========================================================

	private ArrayList<Subcategory> categories = new ArrayList<Subcategory>();
	private String currentNodeText;
	private Subcategory currentSubcat = new Subcategory();

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		// A <br> adds a line break to the text being collected instead of clearing it.
		if (localName.equalsIgnoreCase("br")) {
			currentNodeText += "\r\n";
		} else {
			if (localName.equalsIgnoreCase("record")) {
				currentSubcat = new Subcategory();
			}
			currentNodeText = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may deliver one text node in several calls, so pieces are appended.
		currentNodeText += new String(ch, start, length);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase("l_name")) {
			currentSubcat.setName(currentNodeText);
		} else if (localName.equalsIgnoreCase("ssc_id")) {
			currentSubcat.setID(currentNodeText);
		} else if (localName.equalsIgnoreCase("record")) {
			// Added only on the end tag, after its fields have been set.
			categories.add(currentSubcat);
		}
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public ArrayList<Subcategory> getCategories() {
		return categories;
	}
}
