/*
 * Argument checks that throw IllegalArgumentException naming the argument when a value is null or
 * an empty string, plus a helper that decodes a Result's response bytes into a String.
 */
package ug.daes.signature.service.utils;

public class SignatureServiceAssert {

	public static void notNullorEmpty(String argumentValue, String argumentName) {
		if (argumentValue == null || argumentValue.isEmpty()) {
			throw new IllegalArgumentException(argumentName + " must not be null or empty");
		}
	}

	/**
	 * Chosen for non-String arguments such as Result, so only null is rejected here.
	 */
	public static void notNullorEmpty(Object argumentValue, String argumentName) {
		if (argumentValue == null)
			throw new IllegalArgumentException(argumentName + " must not be null or empty");
	}

	public static String success(Result result) {
		return new String(result.getResponse());
	}
}
