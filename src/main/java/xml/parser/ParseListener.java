package xml.parser;

import java.util.Hashtable;

/**
 * An event-handler for an incoming stream of events from
 * the XML parser. To use the parser, create an implementation
 * of this class and pass it to the XmlParser.
 *
 * @see xml.parser.XmlParser
 *
 */
public interface ParseListener {
	/**
	 * Called when a starting tag is encountered.
	 * Empty tags will generate a corresponding end tag event.
	 *
	 * @param name a String containing the name of the tag
	 * @param attributes a Hashtable containing the values of the
	 * tag attributes, or null if the tag has none. The keys of the
	 * hashtable are Strings naming the attributes.
	 */
	void startTag(String name, Hashtable attributes);

	/**
	 * Called when the text between two tags is scanned.
	 *
	 * @param txt the text contents of an element
	 */
	void text(String txt);

	/**
	 * Called when an ending tag is encountered.  
	 *
	 * @param name the name of the XML element
	 */
	void endTag(String name);
}
