/*
 * SAX handler that turns record elements into Comment objects. Text between tags accumulates in
 * currentNodeText, which each opening tag resets except br; a br appends a line break so
 * multi-line text survives. On each closing tag the text is stored in the matching field of the
 * current comment, and a closing record appends that comment to the list returned by getComments.
 */
package com.dalravan.TouristInformator;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ShowReviewsHandler extends DefaultHandler {
	private Comment currentComment;
	private String currentNodeText;
	private ArrayList<Comment> comments;

	public ShowReviewsHandler() {
		comments = new ArrayList<Comment>();
		currentComment = new Comment();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (localName.equalsIgnoreCase("br")) {
			currentNodeText += "\r\n";
		} else {

			if (localName.equalsIgnoreCase("record")) {
				// A fresh Comment for each record keeps fields from one review out of the next.
				currentComment = new Comment();
			}

			currentNodeText = "";
		}

	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		// Appends rather than assigns because SAX may deliver one text node in several chunks.
		currentNodeText += new String(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// map the parsed XML data onto the Comment object
		if (localName.equalsIgnoreCase("name")) {
			currentComment.setUserName(currentNodeText);
		} else if (localName.equalsIgnoreCase("positive")) {
			currentComment.setPositive(currentNodeText);
		} else if (localName.equalsIgnoreCase("negative")) {
			currentComment.setNegative(currentNodeText);
		} else if (localName.equalsIgnoreCase("stars")) {
			// Integer.valueOf throws NumberFormatException on blank or non-numeric text, which
			// aborts the whole parse; the same holds for images_count.
			currentComment.setRevStars(Integer.valueOf(currentNodeText));
		} else if (localName.equalsIgnoreCase("date")) {
			currentComment.setDate(currentNodeText);
		} else if (localName.equalsIgnoreCase("location")) {
			currentComment.setLocation(currentNodeText);
		} else if (localName.equalsIgnoreCase("images_count")) {
			currentComment.setImagesCount(Integer.valueOf(currentNodeText));
		} else if (localName.equalsIgnoreCase("images_url")) {
			currentComment.setImages(currentNodeText);
		} else if (localName.equalsIgnoreCase("images_orig_url")) {
			currentComment.setOriginalImages(currentNodeText);
		} else if (localName.equalsIgnoreCase("record")) {
			this.comments.add(currentComment);
		}

	}

	public ArrayList<Comment> getComments() {
		return this.comments;
	}
}
