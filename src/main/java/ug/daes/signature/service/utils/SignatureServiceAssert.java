package ug.daes.signature.service.utils;

public class SignatureServiceAssert {

	public static void notNullorEmpty(String orgumentValue, String orgumentName) {
		if (orgumentValue == null || orgumentValue.isEmpty()) {
			throw new IllegalArgumentException(orgumentName + " must not be null or empty");
		}
	}

	public static void notNullorEmpty(Object orgumentValue, String orgumentName) {
		if (orgumentValue == null)
			throw new IllegalArgumentException(orgumentName + " must not be null or empty");
	}

	public static String success(Result result) {
		if (0 == result.getStatus())
			return new String(result.getResponse());
		else
			return new String(result.getResponse());
	}
}
