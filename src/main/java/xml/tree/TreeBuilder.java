/*
 * Builds an XmlElement tree from parser events by keeping a pointer to the element now open. Each
 * start tag makes a child of that element and opens it, text is appended to it, and a matching end
 * tag moves back to its parent. Names arrive lowercased because parse turns lowercasing on.
 */
package xml.tree;

import xml.parser.ParseListener;
import xml.parser.XmlParser;

import java.io.Reader;
import java.util.Hashtable;

public class TreeBuilder implements ParseListener {
   private XmlElement current = null;
   private XmlElement root;
   public XmlElement parse(Reader r) {
      XmlParser p = new XmlParser(this);
      p.setLowerCase(true);
      p.setUtf8(false);
      p.parse(r);
      return root;
   }
   public void startTag(String name, Hashtable attr) {
      // The XmlElement constructor already adds e to current's children.
      XmlElement e = new XmlElement(current, name, attr);
      if (current == null) {
         root = e;
      }
      current = e;
   }
   public void text(String txt) {
       if (current != null) {
           current.appendContent(txt);
       }
   }
   public void endTag(String name) {
      // An end tag before any start tag, or that does not match the current element, is ignored.
      if (current == null) {
         return;
      }
      // An end tag closes only the element that is open now; a mismatched name leaves current
      // where it is.
      if (current.getName().equals(name)) {
         current = current.getParent();
      }
     
   }
}
