package ug.daes.signature.service;

import java.io.File;

import ug.daes.signature.service.utils.NativeUtils;
import ug.daes.signature.service.utils.Result;
import ug.daes.signature.service.utils.SignatureServiceAssert;
import ug.daes.signature.service.utils.SignatureServiceException;

/**
 * The Class SignatureService.
 */
public class SignatureService {
	
	/** The config params. */
	static String configParams = null;

	/**
	 * Method called by main application(The first method to initialize)
	 *
	 * @param configFilePath the config file path
	 * @return the string
	 * @throws SignatureServiceException the signature service exception
	 */
	public static String pkiInitilize(String configFilePath) throws SignatureServiceException {

		if (configParams == null) {
			try {
				File pkiFile = new File(configFilePath);
				if(!pkiFile.isFile()){
					throw new SignatureServiceException(configFilePath);
				}
				configParams = NativeUtils.readFileContentFromPath(pkiFile.getAbsolutePath());
				SignatureServiceAssert.notNullorEmpty(configParams, "config_params");
				System.out.println("config_params :: " + configParams);
				Result result = SignatureServiceJNI.initPKI(configParams);
				System.out.println("Result is ::" + result);
				SignatureServiceAssert.notNullorEmpty(result, "Result");
				if (0 != result.getStatus()) {
					throw new SignatureServiceException(new String(result.getResponse()));
				}
				return new String(result.getResponse());
			} catch (Exception e) {
				System.out.println("Exception :: " + e.getMessage());
				e.printStackTrace();
				configParams = null;
				throw new SignatureServiceException(e);
			}
		}
		return "";
	}

	/**
	 * Inits the PKI native utils.
	 * 
	 * @return the result
	 */
	public static Result initPKINativeUtils() throws SignatureServiceException {
		try{
			Result result = SignatureServiceJNI.initPKINativeUtils();
			SignatureServiceAssert.notNullorEmpty(result, "Result");
			return result;
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println("initPKINativeUtils Exception ::"+e.getMessage());
			throw new SignatureServiceException(e);
		}
	}

	/**
	 * Cleanup PKI native utils.
	 * 
	 * @return the result
	 */
	public static Result cleanupPKINativeUtils() throws SignatureServiceException {
		Result result = SignatureServiceJNI.cleanupPKINativeUtils();
		SignatureServiceAssert.notNullorEmpty(result, "Result");
		return result;
	}

	/**
	 * Add Checksum to the object.
	 *
	 * @param requestBody Object
	 * @return Object (Object with Checksum)
	 * @throws SignatureServiceException the signature service exception
	 */
	public static Result addChecksumToTransaction(String requestBody) throws SignatureServiceException {
		Result result = SignatureServiceJNI.addChecksumToTransaction(requestBody);
		SignatureServiceAssert.notNullorEmpty(result, "Result");
		return result;
	}

	/**
	 * Sign PAdES.
	 *
	 * @param requestBody SignatureModel
	 * @return Response("Signed Data")
	 */
	public static Result signPaDES(String requestBody) throws SignatureServiceException {
		SignatureServiceAssert.notNullorEmpty(requestBody, "Signature Model ");
		Result result = SignatureServiceJNI.signPADES(requestBody);
		SignatureServiceAssert.notNullorEmpty(result, "Result ");
		SignatureServiceAssert.success(result);
		return result;
	}

	/**
	 * Sign XAdES.
	 *
	 * @param requestBody SignatureModel
	 * @return Response("Signed Data")
	 * @throws SignatureServiceException the signature service exception
	 */
	public static Result signXaDES(String requestBody) throws SignatureServiceException {
		SignatureServiceAssert.notNullorEmpty(requestBody, "Signature Model ");
		Result result = SignatureServiceJNI.signXADES(requestBody);
		SignatureServiceAssert.notNullorEmpty(result, "Result ");
		SignatureServiceAssert.success(result);
		return result;
	}

	/**
	 * Sign CAdES.
	 *
	 * @param requestBody SignatureModel
	 * @return Response("Signed Data")
	 * @throws SignatureServiceException the signature service exception
	 */
	public static Result signCaDES(String requestBody) throws SignatureServiceException {
		SignatureServiceAssert.notNullorEmpty(requestBody, "Signature Model ");
		Result result = SignatureServiceJNI.signCADES(requestBody);
		SignatureServiceAssert.notNullorEmpty(result, "Result ");
		SignatureServiceAssert.success(result);
		return result;
	}

	/**
	 * Verify PADES.
	 *
	 * @param requestBody the request body
	 * @return the string
	 */
	public static Result verifyPADES(String requestBody) throws SignatureServiceException {
		SignatureServiceAssert.notNullorEmpty(requestBody, "Signature Model ");
		Result result = SignatureServiceJNI.verifyPADES(requestBody);
		SignatureServiceAssert.notNullorEmpty(result, "Result ");
		SignatureServiceAssert.success(result);
		return result;
	}

	/**
	 * Verify XADES.
	 *
	 * @param requestBody Signature Model
	 * @return Response
	 */
	public static Result verifyXADES(String requestBody) throws SignatureServiceException {
		SignatureServiceAssert.notNullorEmpty(requestBody, "Signature Model ");
		Result result = SignatureServiceJNI.verifyXADES(requestBody);
		SignatureServiceAssert.notNullorEmpty(result, "Result ");
		SignatureServiceAssert.success(result);
		return result;
	}

	/**
	 * Verify CADES.
	 *
	 * @param requestBody SignatureModel
	 * @return Response
	 */
	public static Result verifyCADES(String requestBody) throws SignatureServiceException {
		SignatureServiceAssert.notNullorEmpty(requestBody, "Signature Model ");
		Result result = SignatureServiceJNI.verifyCADES(requestBody);
		SignatureServiceAssert.notNullorEmpty(result, "Result ");
		SignatureServiceAssert.success(result);
		return result;
	}

	/**
	 * Encrypt data.
	 *
	 * @param requestBody Object
	 * @return Response("Encrypted Data")
	 * @throws SignatureServiceException the signature service exception
	 */
	public static Result encryptData(String requestBody) throws SignatureServiceException {
		
		Result result = SignatureServiceJNI.encryptData(requestBody);
		SignatureServiceAssert.notNullorEmpty(result, "Result");
		return result;
	}

	/**
	 * Introspect API
	 *
	 * @param requestBody the request body
	 * @return the string
	 */
	public static Result introspectAPI(String requestBody) throws SignatureServiceException {
		SignatureServiceAssert.notNullorEmpty(requestBody, "Signature Model ");
		Result result = SignatureServiceJNI.introspect(requestBody);
		SignatureServiceAssert.notNullorEmpty(result, "Result ");
		SignatureServiceAssert.success(result);
		return result;
	}

	/**
	 * Encrypt string.
	 *
	 * @param requestBody String
	 * @return Response("Encrypted Data")
	 * @throws SignatureServiceException the signature service exception
	 */
	public static Result encryptString(String requestBody) throws SignatureServiceException {
		Result result = SignatureServiceJNI.createSecureWireData(requestBody);
		SignatureServiceAssert.notNullorEmpty(result, "Result");
		return result;
	}

	/**
	 * Gets the signature image.
	 *
	 * @param requestBody the request body
	 * @return the signature image
	 * @throws SignatureServiceException the signature service exception
	 */
	public static Result getSignatureImage(String requestBody) throws SignatureServiceException {
		SignatureServiceAssert.notNullorEmpty(requestBody, "Signature Model ");
		Result result = SignatureServiceJNI.getSignatureImage(requestBody);
		SignatureServiceAssert.notNullorEmpty(result, "Result ");
		SignatureServiceAssert.success(result);
		return result;

	}

	/**
	 * Generate QR Data.
	 *
	 * @param requestBody the request body
	 * @return the string
	 * @throws SignatureServiceException the signature service exception
	 */
	public static Result generateQRData(String requestBody) throws SignatureServiceException {
		SignatureServiceAssert.notNullorEmpty(requestBody, "Signature Model ");
		Result result = SignatureServiceJNI.generateQRData(requestBody);
		SignatureServiceAssert.notNullorEmpty(result, "Result ");
		SignatureServiceAssert.success(result);
		return result;
	}
}
