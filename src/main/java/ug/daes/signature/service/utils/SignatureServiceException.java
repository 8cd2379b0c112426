package ug.daes.signature.service.utils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The Class SignatureServiceException is to handle Exception in Signature Service Library 
 *
 */
public class SignatureServiceException extends Exception {

	/**
	 * The Constant serialVersionUID of the class
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new SignatureServiceException.
	 *
	 * @param msg the message
	 */
	public SignatureServiceException(String msg) {
		super(msg);
	}

	/**
	 * Instantiates a new SignatureServiceException.
	 *
	 * @param e the Exception
	 */
	public SignatureServiceException(IOException e) {
		super(e.getMessage(), e);
	}

	/**
	 * Instantiates a new SignatureServiceException.
	 *
	 * @param e the e
	 */
	public SignatureServiceException(FileNotFoundException e) {
		super(e.getMessage(), e);
	}

	public SignatureServiceException(Exception e) {
		super(e.getMessage(), e);
	}
}
