// Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope of ksoap2-android (that library is
// not on Maven Central).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes the outgoing SoapObject as a SOAP 1.1 request and reads the reply into bodyIn.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/** True writes the properties in the method's namespace (.NET style), false unqualified. */
	public boolean dotNet;
	SoapObject bodyOut;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/** The request document: the method element holds one child element per property. */
	public String write() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
				.append(ENV).append("\"><v:Header/><v:Body>");
		String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
		for (int i = 0; i < bodyOut.names.size(); i++) {
			Object value = bodyOut.values.get(i);
			sb.append('<').append(bodyOut.names.get(i)).append('>');
			sb.append(value == null ? "" : escape(value.toString()));
			sb.append("</").append(bodyOut.names.get(i)).append('>');
		}
		return sb.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
	}

	/**
	 * Reads a reply: the body's first element becomes bodyIn, a SoapObject whose properties are
	 * the texts of its child elements. A SOAP Fault throws an IOException with its faultstring.
	 */
	public void parse(InputStream in) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			body = (Element) factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
		} catch (Exception e) {
			throw new IOException("Not a SOAP reply: " + e.getMessage(), e);
		}
		if (body == null || elements(body).isEmpty())
			throw new IOException("Not a SOAP reply");
		Element first = elements(body).get(0);
		if (first.getLocalName().equals("Fault")) {
			String text = first.getTextContent();
			for (Element e : elements(first))
				if (e.getLocalName().equals("faultstring"))
					text = e.getTextContent();
			throw new IOException(text);
		}
		SoapObject reply = new SoapObject(first.getNamespaceURI(), first.getLocalName());
		for (Element e : elements(first))
			reply.addProperty(e.getLocalName(), e.getTextContent());
		bodyIn = reply;
	}

	private static List<Element> elements(Node parent) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i) instanceof Element)
				list.add((Element) nodes.item(i));
		return list;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
