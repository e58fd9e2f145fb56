package xml.parser;

/**
 * Thrown inside the parser when the input ends or the root element is closed.
 */
public class ParseEndException extends Exception {
}
