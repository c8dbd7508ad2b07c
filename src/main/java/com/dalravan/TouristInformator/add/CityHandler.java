/*
 * Parses city records from XML with SAX callbacks, as UnitateHandler does for units. An opening
 * record creates a City, element text is buffered, and closing field tags set the name, id and
 * coordinates. A closing record adds the City to the list that getCities returns.
 */
package com.dalravan.TouristInformator.add;

import com.dalravan.TouristInformator.City;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CityHandler extends DefaultHandler {

    // ===========================================================
    // Fields
    // ===========================================================

    private ArrayList<City> cities = new ArrayList<City>();
    /**
     * Reset at every start tag except br, which appends CR LF instead; characters appends to it.
     */
    private String currentNodeText;
    /**
     * Replaced at each opening record tag.
     */
    private City currentCity = new City();

    // ===========================================================
    // Getter & Setter
    // ===========================================================


    public ArrayList<City> getCities(){
        // Live list; further parses through the same handler keep appending.
        return cities;
    }


    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {

        if (localName.equalsIgnoreCase("br")) {

            currentNodeText += "\r\n";
        } else {
            if (localName.equalsIgnoreCase("record")) {
                currentCity = new City();
            }
            currentNodeText = "";
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text may arrive in several chunks, so the pieces are joined here.
        currentNodeText += new String(ch, start, length);
    }
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equalsIgnoreCase("cy_name")) {
            currentCity.setCityName(currentNodeText);
        }
        else if (localName.equalsIgnoreCase("cy_id")) {
            // Empty or non-integer text throws NumberFormatException out of endElement.
            currentCity.setCityID(Integer.valueOf(currentNodeText));
        }
        else if (localName.equalsIgnoreCase("cy_lat")) {
            // Blank or -- coordinates become 0.0; other text goes to Double.valueOf, which ignores
            // surrounding whitespace.
            if (currentNodeText.trim().equalsIgnoreCase("") || currentNodeText.trim().equalsIgnoreCase("--") )
            {
                currentCity.setLatitude(0.0);
            }else
                currentCity.setLatitude(Double.valueOf(currentNodeText));
        }
        else if (localName.equalsIgnoreCase("cy_long")) {
            if (currentNodeText.trim().equalsIgnoreCase("") || currentNodeText.trim().equalsIgnoreCase("--") )
            {
                currentCity.setLongitude(0.0);
            }else
                currentCity.setLongitude(Double.valueOf(currentNodeText));
        }
        else if (localName.equalsIgnoreCase("record")) {

            // A City is stored only when its record closes.
            cities.add(currentCity);
        }
    }
}
