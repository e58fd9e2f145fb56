/*
 * Checks the XML tree builder end to end, and the parser's UTF-8 mode, where bytes that arrive one
 * per char are joined back into characters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Hashtable;

import org.junit.Test;

import xml.parser.ParseListener;
import xml.parser.XmlParser;
import xml.tree.TreeBuilder;
import xml.tree.XmlElement;

/** The XML library: the tree, and the parser's UTF-8 decoding. */
public class XmlTest {

	@Test
	public void treeIsParsedQueriedEditedAndWritten() {
		XmlElement root = new TreeBuilder().parse(new StringReader(
				"<?xml version=\"1.0\"?><Shelf><book id='b1'><title>Dune</title></book><book id=\"b2\"/></Shelf>"));
		// The root element's name comes back lowercased even though the source wrote it as
		// "Shelf".
		assertEquals("shelf", root.getName());
		assertEquals(2, root.getElementsByName("book").size());
		XmlElement first = (XmlElement) root.getElementsByName("book").elementAt(0);
		// Attribute values are read from single quotes as well as from double quotes.
		assertEquals("b1", first.getAttribute("id"));
		assertEquals("Dune", ((XmlElement) first.getElementsByName("title").elementAt(0)).getContent());
		assertNull(first.getAttribute("year"));
		// A stray end tag before any start tag does not stop the parse; the root is still found.
		assertEquals("shelf", new TreeBuilder().parse(new StringReader("</x><shelf/>")).getName());

		first.setAttribute("year", "1965");
		first.removeChild((XmlElement) first.getElementsByName("title").elementAt(0));
		first.setContent("Dune");
		root.removeChild((XmlElement) root.getElementsByName("book").elementAt(1));
		// The expected text fixes the order in which toString writes the two attributes, and shows
		// that the title child and the second book are gone.
		assertEquals("<shelf><book year=\"1965\" id=\"b1\">Dune</book></shelf>",
				root.toString());
	}

	@Test
	public void utf8ModeDecodesMultiByteCharacters() throws Exception {
		StringBuilder text = new StringBuilder();
		XmlParser parser = new XmlParser(new ParseListener() {
			public void startTag(String name, Hashtable attributes) {
			}

			public void text(String txt) {
				text.append(txt);
			}

			public void endTag(String name) {
			}
		});
		parser.setUtf8(true);
		byte[] bytes = "<p>a\u00e9\u20ac</p>".getBytes("UTF-8");
		// ISO-8859-1 turns each byte into one char, so the parser gets 'é' as two chars and '€' as
		// three and has to join them.
		parser.parse(new InputStreamReader(new ByteArrayInputStream(bytes), "ISO-8859-1"));
		assertEquals("a\u00e9\u20ac", text.toString());
	}
}
