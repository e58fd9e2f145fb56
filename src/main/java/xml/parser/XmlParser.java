/*
 * Turns a character stream into startTag, text and endTag calls on one ParseListener. parse
 * alternates two reads: the text up to the next '<', which is reported as is, then the tag body up
 * to '>', which is split into a name and quoted or bare attributes. readChar feeds both reads and,
 * when UTF-8 mode is on, joins multi-byte sequences into one code point. Parsing stops when input
 * runs out at the start of a read, or when an end tag carries the name of the first element seen.
 * setLowerCase and setUtf8 take effect only if called before parse.
 */
package xml.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

public class XmlParser {
	private InputStream in;
	private Reader stream;
	private ParseListener handler;
	private boolean lowerCase;
	private boolean utf8;

	private String rootName = null;



	/**
	 * Tag names are lowercased by default, and UTF-8 decoding starts off.
	 */
	public XmlParser(ParseListener handler) {
		this.handler = handler;
		lowerCase = true;
	}



	public void setLowerCase(boolean lc) {
		lowerCase = lc;
	}

	public void setUtf8(boolean u) {
		utf8 = u;
	}

	/**
	 * Returns -1 at end of input; an IOException from the reader or from bad UTF-8 escapes
	 * unchecked through rethrow.
	 */
	public int readChar() {
		try {
			int ret = -1;
			int t = stream.read();
			if (t == -1) {
				return -1;
			} else if (!utf8) {
				ret = t;
			} else {
				// In UTF-8 mode each char from the reader is treated as one byte, so only its low
				// 8 bits are kept.
				t &= 0xFF;
				if ((t & 0x80) == 0) {
					ret = t;
				} else if ((t & 0xF8) == 0xF0) {
					ret = (t & 0x07) << 18;
					t = stream.read() & 0xFF;
					if ((t & 0xC0) != 0x80) {
						throw new IOException("Invalid UTF-8 format");
					}
					ret += ((t & 0x3F) << 12);
					t = stream.read() & 0xFF;
					if ((t & 0xC0) != 0x80) {
						throw new IOException("Invalid UTF-8 format");
					}
					ret += ((t & 0x3F) << 6);
					t = stream.read() & 0xFF;
					if ((t & 0xC0) != 0x80) {
						throw new IOException("Invalid UTF-8 format");
					}
					ret += ((t & 0x3F));
				} else if ((t & 0xF0) == 0xE0) {
					ret = (t & 0x0F) << 12;
					t = stream.read() & 0xFF;
					if ((t & 0xC0) != 0x80) {
						throw new IOException("Invalid UTF-8 format");
					}
					ret += ((t & 0x3F) << 6);
					t = stream.read() & 0xFF;
					if ((t & 0xC0) != 0x80) {
						throw new IOException("Invalid UTF-8 format");
					}
					ret += ((t & 0x3F));
				} else if ((t & 0xE0) == 0xC0) {
					ret = (t & 0x1F) << 6;
					t = stream.read() & 0xFF;
					if ((t & 0xC0) != 0x80) {
						throw new IOException("Invalid UTF-8 format");
					}
					ret += ((t & 0x3F));
				}
			}
			return ret;
		} catch (IOException e) {
			// rethrow always throws, so its return value is never used; writing it as a throw
			// statement lets the compiler accept a method without a return here.
			throw XmlParser.<RuntimeException>rethrow(e);
		}
	}

	// rethrows the read error unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Collects chars up to the delimiter; it throws ParseEndException only when not even one char
	 * can be read, and otherwise returns whatever was gathered when input ends.
	 */
	private String readUntil(char until) throws ParseEndException {
		StringBuffer context = new StringBuffer();
		int c = readChar();
		if (c == -1) {
			throw new ParseEndException();
		}
		while (c != -1 && c != until) {
			context.append((char) c);
			c = readChar();
		}
		// The delimiter is kept only when it is neither '<' nor '>'; both calls in parse use those
		// two, so the delimiter is always dropped.
		if (c != -1 && c != '<' && c != '>') {
			context.append((char) c);
		}
		return context.toString();
	}

	private static boolean isWhitespace(char c) {
		return (c == ' ' || c == '\t' || c == '\r' || c == '\n');
	}

	/**
	 * Parses an XML document, reporting its events to the listener.
	 *
	 * This method obtains an InputStreamReader from the InputStream
	 *
	 * @param is an XML document stream
	 * @throws IOException if for some reason the XML cannot be read.
	 * @see XmlParser#parse
	 */
	public void parse(InputStream is) {
		in = is;
		parse(new InputStreamReader(in));

	}

	/**
	 * Parses an XML document, reporting its events to the listener.
	 *
	 *
	 * @param isr an XML document reader
	 * @throws IOException if for some reason the XML cannot be read.
	 * @see XmlParser#parse
	 */
	public void parse(Reader isr) {
		stream = isr;
		try {
			while (true) {
				// Text before the first tag and between adjacent tags is reported too, even when
				// it is an empty string.
				String context = readUntil('<');
				handler.text(context);
				context = readUntil('>');
				// Bodies that start with '?', such as the XML declaration, produce no events.
				if (context.startsWith("?")) {
					continue;
				}
				int start = 0;
				int lim = context.length();
				boolean open = true;
				boolean close = false;
				// Example: "/p" clears open and skips the slash, while "br/" sets close and trims
				// the trailing slash.
				if (context.startsWith("/")) {
					open = false;
					start++;
				}
				if (context.endsWith("/")) {
					close = true;
					lim--;
				}
				context = context.substring(start, lim);
				int x = 0;
				// The name ends at the first whitespace; when there is none, x equals the length
				// and no attribute table is built.
				while (x < context.length()) {
					if (isWhitespace(context.charAt(x))) {
						break;
					}
					x++;
				}
				String name = context.substring(0, x);
				if (lowerCase) {
					name = name.toLowerCase();
				}
				Hashtable attrs = null;
				// Example: the body "a href='x'" gives the name "a" and the attribute table
				// {href=x}.
				if (x != context.length()) {
					context = context.substring(x + 1);
					attrs = new Hashtable();
					int ctxlim = context.length();
					int ctxindex = 0;
					char c;
					while (ctxindex < ctxlim) {
						StringBuffer temp = new StringBuffer();
						c = context.charAt(ctxindex);
						while (isWhitespace(c)) {
							if (ctxindex < ctxlim) {
								ctxindex++;
								if (ctxindex == ctxlim) {
									break;
								}
								c = context.charAt(ctxindex);
							} else {
								break;
							}
						}
						if (c == '>' || ctxindex == ctxlim) {
							break;
						}
						// The key is every char up to '='; if no '=' follows, the loop ends and
						// the rest of the tag is ignored.
						while (c != '=') {
							temp.append(c);
							ctxindex++;
							if (ctxindex == ctxlim) {
								break;
							}
							c = context.charAt(ctxindex);
						}
						if (ctxindex == ctxlim) {
							break;
						}
						String key = temp.toString();
						ctxindex++;
						c = context.charAt(ctxindex);
						while (isWhitespace(c)) {
							if (ctxindex < ctxlim) {
								ctxindex++;
								if (ctxindex == ctxlim) {
									break;
								}
								c = context.charAt(ctxindex);
							}
						}

						// quotebit 0 means a bare value ending at whitespace, 1 a value ending at
						// '"', and 2 a value ending at '\''; the quote chars themselves are not
						// stored.
						int quotebit = 0;
						if (c == '"') {
							quotebit = 1;
						} else if (c == '\'') {
							quotebit = 2;
						}

						temp = new StringBuffer();
						if (quotebit == 0) {
							temp.append(c);
						}

						ctxindex++;
						while (ctxindex < ctxlim) {
							c = context.charAt(ctxindex);
							ctxindex++;

							if ((quotebit == 0 && isWhitespace(c))
									|| (quotebit == 1 && c == '"')
									|| (quotebit == 2 && c == '\'')) {
								break;
							} else {
								temp.append(c);
							}
						}
						attrs.put(key, temp.toString());
					}
				}
				// An empty tag such as "<br/>" yields startTag followed at once by endTag.
				if (open) {
					if (rootName == null) {
						rootName = name;
					}
					handler.startTag(name, attrs);
				}
				if (close || !open) {
					handler.endTag(name);
					// Any end tag with the root's name ends parsing, so input after it is never
					// read.
					if (rootName != null && name.equals(rootName)) {
						throw new ParseEndException();
					}
				}
			}
		} catch (ParseEndException e) {
			// done with parsing
		}
	}
}
