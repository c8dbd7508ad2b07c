/*
 * Builds a list of Unitate objects from XML as a SAX handler. startElement starts a fresh object
 * at each record element and clears the text buffer. characters appends element text to that
 * buffer. endElement passes the buffered text to the setter for the closing tag, converting
 * numeric fields, and a closing record appends the object to the list. The callbacks share
 * currentNodeText and currentUnitate, so they depend on the parser calling them in document order,
 * and getUnitati returns the same list they fill.
 */
package com.dalravan.TouristInformator;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UnitateHandler extends DefaultHandler {
	 
	  // ===========================================================
	  // Fields
	  // ===========================================================
	 
	  private ArrayList<Unitate> unitati = new ArrayList<Unitate>();
	  /**
	   * Text gathered since the last start tag other than br; characters may deliver a value in
	   * several chunks, so it is appended rather than replaced.
	   */
	  private String currentNodeText;
	  /**
	   * The object being filled, replaced at each opening record; field tags outside any record
	   * write into whichever object is current.
	   */
	  private Unitate currentUnitate = new Unitate();
	 
	  // ===========================================================
	  // Getter & Setter
	  // ===========================================================
	 
	 
	  public ArrayList<Unitate> getUnitati(){ 
	        // Returns the live list, not a copy, so any later parse through this handler keeps
	        // adding to it.
	        return unitati; 
	  }
	  
	 
	  // ===========================================================
	  // Methods
	  // ===========================================================
	 @Override
	  public void startElement(String uri, String localName, String qName,
	               Attributes attributes) throws SAXException {

		 // A br tag adds a line break instead of clearing the buffer, so text a<br/>b becomes a,
		 // CR LF, b in the enclosing field.
		 if (localName.equalsIgnoreCase("br")) {
			 
			 currentNodeText += "\r\n";
		 } else {
			 if (localName.equalsIgnoreCase("record")) {
				 currentUnitate = new Unitate();
			 }
			 // Any other start tag resets the buffer, so each field keeps only the text after its
			 // own opening tag.
			 currentNodeText = "";
		 }

	  }
	  
	  @Override
	  public void characters(char[] ch, int start, int length) throws SAXException {
			// One text node may arrive across several calls; appending keeps the whole value until
			// endElement reads it.
			currentNodeText += new String(ch, start, length);
	  }
	  @Override
	  public void endElement(String uri, String localName, String qName) throws SAXException {
		  // Each closing tag, matched case-insensitively, selects one setter; tags not listed
		  // here, including br, change nothing.
		  if (localName.equalsIgnoreCase("l_name")) {
		  currentUnitate.setUnitateName(currentNodeText);
		  } 
		  else if (localName.equalsIgnoreCase("u_id")) {
			  // Integer.valueOf needs the untrimmed text to be a plain integer; empty text or
			  // surrounding whitespace throws NumberFormatException out of endElement.
			  currentUnitate.setUnitateID(Integer.valueOf(currentNodeText));
		  }
		  else if (localName.equalsIgnoreCase("u_img")) {
			  currentUnitate.setUnitImage(currentNodeText);
		  }
		  else if (localName.equalsIgnoreCase("u_sscat")) {
			  currentUnitate.setUnitSubSubCat(currentNodeText);
		  }
		  else if (localName.equalsIgnoreCase("u_scat")) {
			  currentUnitate.setScatID(currentNodeText);
		  }
		  else if (localName.equalsIgnoreCase("u_subsubcat")) {
			  currentUnitate.setSSID(Integer.valueOf(currentNodeText));
		  }
		  else if (localName.equalsIgnoreCase("u_phonenumber")) {
			  currentUnitate.setTelefon(currentNodeText);
		  }
		  else if (localName.equalsIgnoreCase("u_email")) {
			  currentUnitate.setEmail(currentNodeText);
		  }
		  else if (localName.equalsIgnoreCase("u_open_time")) {
			  currentUnitate.setOpenTime(currentNodeText);
		  }
		  else if (localName.equalsIgnoreCase("u_url")) {
			  currentUnitate.setUrl(currentNodeText);
		  }
		  else if (localName.equalsIgnoreCase("u_city")) {
			  currentUnitate.setUnitCity(currentNodeText);
		  }
		  else if (localName.equalsIgnoreCase("u_recommended")) {
			  currentUnitate.setRecomandat(Integer.valueOf(currentNodeText));
		  }
		  else if (localName.equalsIgnoreCase("u_classification")) {
			  currentUnitate.setClasification(currentNodeText);
		  }
		  else if (localName.equalsIgnoreCase("u_map")) {
			  currentUnitate.setMap(currentNodeText);
		  }else if (localName.equalsIgnoreCase("u_status_1")) {
			  currentUnitate.setRoomStatus(currentNodeText);
		  }
		  else if (localName.equalsIgnoreCase("u_address")) {
			  currentUnitate.setAddress(currentNodeText);
		  }
		  else if (localName.equalsIgnoreCase("u_vote_count")) {
			  currentUnitate.setVotCount(currentNodeText);
			  // Logs the raw vote count under the tag votcount for every record that has one.
			  Log.d("votcount",currentNodeText);
		  }
		  else if (localName.equalsIgnoreCase("u_distance_from")) {
			  // Double.valueOf ignores leading and trailing whitespace, but empty text throws
			  // NumberFormatException.
			  currentUnitate.setUnitateDistance(Double.valueOf(currentNodeText));
		  }
		  else if (localName.equalsIgnoreCase("u_lat")) {
			  // Blank or -- coordinates become 0.0 instead of throwing; for example '  -- ' trims
			  // to -- and sets latitude 0.0.
			  if (currentNodeText.trim().equalsIgnoreCase("") || currentNodeText.trim().equalsIgnoreCase("--") )
			  {
				  currentUnitate.setLatitude(0.0);
			  }else
				  currentUnitate.setLatitude(Double.valueOf(currentNodeText));
		  } 
		  else if (localName.equalsIgnoreCase("u_long")) {
			  if (currentNodeText.trim().equalsIgnoreCase("") || currentNodeText.trim().equalsIgnoreCase("--") )
			  {
				  currentUnitate.setLongitude(0.0);
			  }else
				  currentUnitate.setLongitude(Double.valueOf(currentNodeText));

		  } 
		  else if (localName.equalsIgnoreCase("u_open_today")) {

				  currentUnitate.setOpenToday(currentNodeText);

		  } 
		  else if (localName.equalsIgnoreCase("u_cat")) {
			  currentUnitate.setCategory(Integer.valueOf(currentNodeText));
		  }
		  
		  else if (localName.equalsIgnoreCase("record")) {
			 
			  // The object is added only at its closing record tag, so a record cut off before
			  // that tag is not listed.
			  unitati.add(currentUnitate);       
		  } 
	  }

}
