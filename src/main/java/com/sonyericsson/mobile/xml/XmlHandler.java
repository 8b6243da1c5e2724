package com.sonyericsson.mobile.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Convenient handler class to parse xml responses. The parser is created on
 * first use and reused for future parses.
 * <p>
 * The <code>startElement</code> and <code>endElement</code> methods, from
 * <code>DefaultHandler </code>, forward the parsing events to abstract methods
 * which depending on the xml schema should be implemented to save parsed
 * information.
 */
public abstract class XmlHandler extends DefaultHandler {

	private final StringBuffer data = new StringBuffer();
	private SAXParser parser = null;

	/**
	 * SAX may split text across several calls, so chunks are accumulated.
	 */
	public void characters(char[] characters, int start, int length) {
		data.append(characters, start, length);
	}

	public void endElement(String uri, String localName, String name) throws SAXException {
		// Uses the local name when the parser is namespace-aware and the qualified name otherwise.
		if (localName != null && localName.length() > 0) {
			endElement(localName, data.toString());
		} else {
			endElement(name, data.toString());
		}
		// Clears the buffer so the next element's content does not include this text. A parent
		// with children only receives the text after its last child.
		data.setLength(0);
	}

	protected SAXParser getParser() {
		if (parser == null) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				try {
					// External entities are turned off where supported. Parsers that reject the
					// feature are used anyway.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// Feature not supported by this parser implementation
				}
				parser = factory.newSAXParser();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (FactoryConfigurationError e) {
				e.printStackTrace();
			}
		}
		// Null if creation failed; the next call tries again.
		return parser;
	}

	public void parse(InputStream in) {
		try {
			// Parse and IO errors are printed, not rethrown, so the caller cannot tell a failed
			// parse.
			this.getParser().parse(in, this);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		data.setLength(0);
		if (localName != null && localName.length() > 0) {
			startElement(localName, attributes);
		} else {
			startElement(name, attributes);
		}
	}

	protected abstract void endElement(String elementName, String content);

	protected abstract void startElement(String elementName, Attributes attributes);
}
