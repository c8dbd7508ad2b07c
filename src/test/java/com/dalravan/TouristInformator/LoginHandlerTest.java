/*
 * Feeds a login refusal through LoginHandler with the JDK's SAX parser. It checks that the error
 * message is kept and that both the empty userid and the self-closed usertoken come back as empty
 * strings.
 */
package com.dalravan.TouristInformator;

import static org.junit.Assert.assertEquals;

import com.dalravan.TouristInformator.login.LoginHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class LoginHandlerTest {

	@Test
	public void refusedLogin() throws Exception {
		// The JDK's SAX parser, namespace-aware so local names are reported as with Xml.parse.
		SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		LoginHandler handler = new LoginHandler();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader("<records><record><userid></userid><usertoken/>"
				+ "<ErrorMessage>Email sau parol\u0103 gre\u0219it\u0103</ErrorMessage></record></records>")));

		assertEquals("Email sau parol\u0103 gre\u0219it\u0103", handler.getErrorMessage());
		// An element with no text yields "", not null.
		assertEquals("", handler.getUserID());
		assertEquals("", handler.getUserToken());
	}
}
