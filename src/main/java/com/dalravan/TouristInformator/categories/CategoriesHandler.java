/*
 * Builds a two-level city list from XML as a SAX handler: each record becomes one Category in
 * groups, and its subrecords become SubCategory rows in a list at the same index of childs. While
 * parsing, cities whose update.dat on external storage holds text are also collected into offline.
 * After parsing, getCategories and getChilds each insert an offline group at index 0 when any such
 * city exists. The two lists stay aligned only when both are called, and each call inserts the
 * group again.
 */
package com.dalravan.TouristInformator.categories;

import android.os.Environment;

import com.dalravan.TouristInformator.MainPage;
import com.dalravan.TouristInformator.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CategoriesHandler extends DefaultHandler {
	/**
	 * These four hold the latest text read for their tags and are not cleared between records, so
	 * a record that lacks a tag reuses the previous record's value.
	 */
	private String catID="";
	private String subcatID="";
	private String catName="";
	private String subcatName="";
	private ArrayList<CategoriesItem> groups = new ArrayList<CategoriesItem>();
	/**
	 * Parallel to groups: childs.get(i) holds the rows shown under groups.get(i).
	 */
	private ArrayList<ArrayList<CategoriesItem>> childs = new ArrayList<ArrayList<CategoriesItem>>();
	private ArrayList<CategoriesItem> offline = new ArrayList<CategoriesItem>();
	/**
	 * Created at each record start; a subrecord that ends outside any record finds it null.
	 */
	private ArrayList<CategoriesItem> child;
	private String currentNodeText;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if(localName.equalsIgnoreCase("record")) {
			child = new ArrayList<CategoriesItem>();
		}	
		// Cleared at every start tag, so the text seen at an end tag is only what came after the
		// most recent start tag.
		currentNodeText="";
	}
	
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one text node in several chunks, so the pieces are joined.
		currentNodeText= currentNodeText + new String(ch, start, length);
	}

	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		if(localName.equalsIgnoreCase("cat_id")) {
			catID = currentNodeText;
		}
		else
		if(localName.equalsIgnoreCase("CityID")) {
			subcatID = currentNodeText;
		}
		else
		if(localName.equalsIgnoreCase("CountyName")) {
			catName = currentNodeText;
		}
		else
		if(localName.equalsIgnoreCase("CityName")) {
			subcatName = currentNodeText;
		}
		else
		if(localName.equalsIgnoreCase("subrecord")) {
			// The row takes catID and catName from the values read last, so the county tags have
			// to come before the subrecords to label them.
			child.add(new SubCategory(catID,subcatID,subcatName,catName));
			// A city whose update.dat is non-empty is added a second time, as a separate object,
			// to the offline list.
			if (!this.OfflineCityExists(subcatID).equalsIgnoreCase(""))
				offline.add(new SubCategory(catID,subcatID,subcatName,catName));
		}
		else
		if(localName.equalsIgnoreCase("record")) {
			// The category and its child list are appended together, which keeps both lists the
			// same length.
			groups.add(new Category(catID,catName));
			childs.add(child);
		}
	}
	
	public ArrayList<CategoriesItem> getCategories() {
		if (offline.size()>0)
			groups.add(0,new Category("0", MainPage.getInstance().getString(R.string.offline_cities)));
		return groups;
	}

	public ArrayList<ArrayList<CategoriesItem>> getChilds() {
		if (offline.size()>0)
			childs.add(0, offline);
		return childs;
	}
	
    /**
     * Returns the trimmed text of TIData/<language>/<cityID>/update.dat on external storage, or ""
     * when storage is not mounted, the file is missing or empty, or reading throws.
     */
    public String OfflineCityExists(String cityID) {
     StringBuilder text = new StringBuilder();
     String latest_update="";
     if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
     {
	     File inFile = new File(Environment.getExternalStorageDirectory(), "TIData/"+MainPage.getInstance().GlobalVariables.getLanguage()+"/"+cityID+"/update.dat");

	     if (inFile.exists()) {
		     try {
		         BufferedReader br = new BufferedReader(new FileReader(inFile));
		         String line;

		         while ((line = br.readLine()) != null) {
		             text.append(line);
		             text.append('\n');
		         }
		         br.close();
		         latest_update=text.toString().trim();
		     } 
		     catch (IOException e) 
		     {
		     }
	    }
     }
     return latest_update;
    }
    
}
