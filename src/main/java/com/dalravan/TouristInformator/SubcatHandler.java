/*
 * SAX callbacks that build a list of Subcategory objects from XML in which each record element
 * carries an sc_id and an l_name. Text is gathered into one shared buffer. Each start tag resets
 * that buffer, except br, which appends a line break. The end tag of a field copies the buffer
 * into the record being built, and the record joins the list when its own end tag arrives. Tag
 * names are compared without regard to case.
 */
package com.dalravan.TouristInformator;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SubcatHandler extends DefaultHandler {
        // ===========================================================
        // Fields
        // ===========================================================

        private ArrayList<Subcategory> categories = new ArrayList<Subcategory>();
        /**
         * Holds the text seen since the last start tag other than br; it is null until the first
         * start tag.
         */
        private String currentNodeText;
        private Subcategory currentSubcat = new Subcategory();

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        	   // Example: <l_name>Old<br/>Town</l_name> yields the name "Old\r\nTown", because br
        	   // appends to the buffer instead of clearing it.
        	   if (localName.equalsIgnoreCase("br"))  {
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
                currentNodeText += new String(ch, start, length);
        }
        
        @Override
        public void endElement(String namespaceURI, String localName, String qName)
                throws SAXException {

                // If a record holds the same field twice, the later value wins. Elements with
                // other names leave the record unchanged.
                if (localName.equalsIgnoreCase("l_name")) {
                	currentSubcat.setName(currentNodeText);
                } else if (localName.equalsIgnoreCase("sc_id")) {
                	currentSubcat.setID(currentNodeText);
                } else if (localName.equalsIgnoreCase("record")) {
                	// A record with no sc_id keeps Subcategory's default ID "0", and one with no
                	// l_name keeps the empty name.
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
