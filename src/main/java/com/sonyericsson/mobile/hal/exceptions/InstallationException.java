package com.sonyericsson.mobile.hal.exceptions;

import java.io.IOException;

/**
 * <pre>
 * This exception is thrown when installation of
 * a .jar fails.
 * </pre>
 */
public class InstallationException extends IOException {
	
	/**
	 * Fixed serialization version; changing it makes previously serialized instances incompatible.
	 */
	private static final long serialVersionUID = 1L;

	/** InstallationException constructor
	 * @param pMessage
	 */
	public InstallationException(String pMessage) {
		super(pMessage);
	}
}
