package ug.daes.signature.service;

import ug.daes.signature.service.utils.NativeUtils;
import ug.daes.signature.service.utils.Result;

/**
 * The Class SignatureServiceJNI.
 */
public class SignatureServiceJNI {

	static {
		try {
			NativeUtils.loadLibraryFromJar();
		} catch (Exception e) {
			e.printStackTrace();
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Initialize PKI.
	 */

	public native static Result initPKI(String configParams);

	/**
	 * Inits the PKI native utils.
	 * 
	 * @return the result
	 */
	public native static Result initPKINativeUtils();

	/**
	 * Cleanup PKI native utils.
	 * 
	 * @return the result
	 */
	public native static Result cleanupPKINativeUtils();

	/**
	 * Adds the checksum to transaction.
	 *
	 * @param requestBody Object
	 * @return Object(object with checksum)
	 */
	public native static Result addChecksumToTransaction(String requestBody);

	/**
	 * Sign PADES.
	 *
	 * @param requestBody Signature Model
	 * @return Response("Signed Data")
	 */
	public native static Result signPADES(String requestBody);

	/**
	 * Sign XADES.
	 *
	 * @param requestBody Signature Model
	 * @return Response("Signed Data")
	 */
	public native static Result signXADES(String requestBody);

	/**
	 * Sign CADES.
	 *
	 * @param requestBody Signature Model
	 * @return Response("Signed Data")
	 */
	public native static Result signCADES(String requestBody);

	/**
	 * Verify PADES.
	 *
	 * @param requestBody SignatureModel
	 * @return Response
	 */
	public native static Result verifyPADES(String requestBody);

	/**
	 * Verify XADES.
	 *
	 * @param requestBody Signature Model
	 * @return Response
	 */
	public native static Result verifyXADES(String requestBody);

	/**
	 * Verify CADES.
	 *
	 * @param requestBody Signature Model
	 * @return Response
	 */
	public native static Result verifyCADES(String requestBody);

	/**
	 * Encrypt data.
	 *
	 * @param requestBody Object
	 * @return Response("Encrypted Data")
	 */
	public native static Result encryptData(String requestBody);

	/**
	 * Introspect.
	 *
	 * @param requestBody String
	 * @return Response
	 */
	public native static Result introspect(String requestBody);

	/**
	 * Creates the secure wire data.
	 *
	 * @param requestBody the request body
	 * @return the result
	 */
	public native static Result createSecureWireData(String requestBody);

	/**
	 * Gets the signature image.
	 *
	 * @param requestBody the request body
	 * @return the signature image
	 */
	public native static Result getSignatureImage(String requestBody);

	/**
	 * Generate QR Data.
	 *
	 * @param requestBody the request body
	 * @return the string
	 */
	public native static Result generateQRData(String requestBody);

}
