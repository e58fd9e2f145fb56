/*
 * Models one XML element with a name, an optional attribute table, accumulated text content, a
 * parent link and an ordered child list. The child list and attribute table are created only on
 * first use, so both can be null. toString writes the element and its subtree back out as markup,
 * while removeChild and getElementsByName walk the subtree depth-first. addOrReplaceChild swaps
 * out a same-named child, using the xmlns attribute to tell children with the same name apart.
 */
package xml.tree;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

public class XmlElement {
	private String name;
	private StringBuffer content;
	public Hashtable attributes;
	private XmlElement parent;
	public Vector children;

	/**
	 * A non-null parent gets this element appended to its children, so the tree links are set in
	 * both directions.
	 */
	public XmlElement(XmlElement parent, String name, Hashtable attributes) {
		this.name = name;
		this.attributes = attributes;
		this.parent = parent;
		if (this.parent != null) {
			parent.addChild(this);
		}
	}

	/**
	 * Successive calls concatenate, so text from several text events builds up in one buffer.
	 */
	public void appendContent(String s) {
      if (content == null) {
         content = new StringBuffer();
      }
      content.append(s);
	}

	public void setContent(String s) {
	   content = new StringBuffer(s);
	}
	
	/**
	 * Returns "" when no content has been set.
	 */
	public String getContent() {
      String ret = "";
      if (content != null) {
         ret = content.toString();
      }
   return ret;
	}

	public String getName() {
		return name;
	}

	public void addChild(XmlElement child) {
		if (children == null) {
			children = new Vector();
		}
		children.addElement(child);
	}
	
	/**
	 * Direct children are tried first; otherwise the search goes depth-first into each child, and
	 * only the first match found is removed.
	 */
	public boolean removeChild(XmlElement child) {
	   boolean success;
      if (this.children == null) {
         return false;
      }
	   // XmlElement does not override equals, so Vector.removeElement matches the same object
	   // rather than an equal one.
	   success = children.removeElement(child);
	   if (success) {
	      return true;
	   }
      synchronized (children) {
         Enumeration elst;
         XmlElement childx;
         elst = this.children.elements();
         while(elst.hasMoreElements()) {
            childx = (XmlElement) elst.nextElement();
            if (childx.removeChild(child)) {
               return true;
            }
         }
      }
   return false;
	}

	/**
	 * Searches only the descendants, not this element itself, in pre-order: for a > b > b, a call
	 * with "b" on a returns the outer b and then the inner b.
	 */
	public Vector getElementsByName(String s) {
	   Vector result = new Vector();
	   this.collectByName(s, result);
	   return result;
	}
	private void collectByName(String s, Vector result) {
	   String tagName;
	   XmlElement child;
	   Enumeration elst;
	   if (children == null) {
         return;
      }
	   try {
         synchronized (children) {
            elst = children.elements();
            while(elst.hasMoreElements()) {
               child = (XmlElement) elst.nextElement();
               tagName = child.getName();
               if (tagName.equals(s)) {
                  result.addElement(child);
               }
               child.collectByName(s, result);
            }
         }
	   } catch(NoSuchElementException e) {
	      
	   }
	}
	
	public XmlElement getParent() {
		return parent;
	}

	/**
	 * String.getBytes uses the platform default charset.
	 */
	public byte[] toBytes() {
		String txt = toString();
		return txt.getBytes();
	}

	/**
	 * Example: name "a" with href=x and nothing inside gives <a href="x"/>; with content "hi" it
	 * gives <a href="x">hi</a>.
	 */
	public String toString() {
		Object o;
		Enumeration e;

		String myName = getName();
		StringBuffer result = new StringBuffer("<");
		result.append(myName);

		if (attributes != null) {
		   synchronized (attributes) {
   			// The attribute order follows the Hashtable's key enumeration, not the order the
   			// attributes were added.
   			e = attributes.keys();
   			while (e.hasMoreElements()) {
   				String key = (String) e.nextElement();
   				String val = (String) attributes.get(key);
   				result.append(' ');
   				result.append(key);
   				result.append('=');
   				result.append('\"');
   				result.append(val);
   				result.append('\"');
   			}
		   }
		}

		// The whole content buffer is written before any child, so text that sat between children
		// comes out ahead of them all.
		if ((children != null && children.size() != 0)
				|| (content != null && content.length() != 0)) {
			result.append(">");
			if (content != null) {
				result.append(content);
			}
			if (children != null) {
                synchronized (children) {
                   e = children.elements();
                   while (e.hasMoreElements()) {
                      o = e.nextElement();
                      result.append(o.toString());
                   }
                }	
			}
			result.append("</");
			result.append(myName);
			result.append(">");
		} else {
			result.append("/>");
		}

		return result.toString();
	}

	public String getAttribute(String attrName) {
	   
		if (attributes == null) {
			return null;
		}
		return (String) attributes.get(attrName);
	}

	public void setAttribute(String name, String value) {
		// Null names or values are skipped, since Hashtable does not accept null keys or values.
		if (name == null || value == null)
			return;
		if (attributes == null) {
			attributes = new Hashtable();
		}
		attributes.put(name, value);
	}

	public void removeAttribute(String name) {
		if (attributes == null)
			return;
		attributes.remove(name);
	}

	/**
	 * child must have a non-null attribute table, because it is read here directly; a replacement
	 * is always appended at the end of the list, not at the position of the child it replaces.
	 */
	public void addOrReplaceChild(XmlElement child) {
		String name = child.getName();
		XmlElement alt = null;

		String xmlns = (String) child.attributes.get("xmlns");

		// check for attrib set to distinguish the new child
		// from any existing that have the same name

		if (children == null) {
			this.addChild(child);
			return;
		}
       synchronized (children) {
         Enumeration e = children.elements();
         while (e.hasMoreElements()) {
            alt = (XmlElement) e.nextElement();
            String altName = alt.getName();
            if (altName.equals(name)) {
               // Without xmlns on the new child, the first child with the same name is replaced
               // whatever its namespace.
               if (xmlns == null) {
                  // no xmlns attrib in new child
                  // so remove first child with that name
                  children.removeElement(alt);
                  this.addChild(child);
                  return;
               }
               if (null != alt.attributes) {
                  String t = (String) alt.attributes.get("xmlns");
                  // With xmlns set, only a same-named child whose xmlns is equal gets replaced;
                  // otherwise the search goes on.
                  if (xmlns.equals(t)) {
                     // namespace matches
                     // remove that node
                     children.removeElement(alt);
                     this.addChild(child);
                     return;
                  }
               }
            }// end if name
         } // end while
       }
		// name not found in list, add it

		this.addChild(child);
	}

	/**
	 * Returns null until the first child has been added.
	 */
	public Vector getChildren() {
		return children;
	}
}
