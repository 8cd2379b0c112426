package ug.daes.signature.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Class SignatureServiceTest calls SignatureService as a main application does, with the stand-in
 * for the native PKI library (stubs/) loaded from the classpath.
 */
class SignatureServiceTest {

	/** What pkiInitilize answered with the sample config. */
	private static String subject;

	/**
	 * Initialises the PKI with the sample config.
	 */
	@BeforeAll
	static void initialise() {
		subject = SignatureService.pkiInitilize("stubs/pki-config.json");
	}

	/**
	 * pkiInitilize answers the configured certificate's subject DN.
	 */
	@Test
	void pkiInitilizeAnswersSubject() {
		assertEquals("CN=Example Signer", subject);
	}

	/**
	 * The native utils are set up and cleaned up.
	 *
	 * @throws Exception on a failure of the library
	 */
	@Test
	void nativeUtilsSetUpAndCleanUp() throws Exception {
		assertEquals(0, SignatureService.initPKINativeUtils().getStatus());
		assertEquals(0, SignatureService.cleanupPKINativeUtils().getStatus());
	}
}
