package no.nordicsemi.old.dfu.exception;

import java.io.IOException;

/**
 * Signals that HEX file is invalid
 */
public class HexFileValidationException extends IOException {

	/** Serial ID **/
	private static final long serialVersionUID = -6467104024030837875L;

	/**
	 * Constructs an {@code HexFileValidationException} with the specified detail message.
	 * 
	 * @param message
	 *            the detail message. The detail message is saved for later retrieval by the {@link #getMessage()} method.
	 */
	public HexFileValidationException(final String message) {
		// Being an IOException, this is caught by any handler for I/O errors raised while reading
		// the file.
		super(message);
	}
}
