/*
 * Stand-in for the native PKI library, which cannot be had. pki_stand_in.c hands each native of
 * SignatureServiceJNI on to the static method of the same name here; the work is done by served packages.
 */
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.concurrent.Callable;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;

import ug.daes.signature.service.utils.Result;

/**
 * The Class PkiStandIn.
 */
public class PkiStandIn {

	/** The private key that initPKI loaded. */
	private static PrivateKey key;

	/** The certificate that initPKI loaded. */
	private static X509Certificate certificate;

	/**
	 * Answers status 0 and the work's text, or status 1 and why it failed.
	 *
	 * @param work the work
	 * @return the result
	 */
	private static Result run(Callable<String> work) {
		try {
			return new Result(0, work.call().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			String why = e.getMessage() == null ? e.toString() : e.getMessage();
			return new Result(1, why.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Loads the key and certificate that the config names.
	 *
	 * @param configParams the config (JSON)
	 * @return the certificate's subject DN
	 */
	public static Result initPKI(String configParams) {
		return run(() -> {
			JSONObject config = new JSONObject(configParams);
			char[] password = config.getString("keyStorePassword").toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(config.getString("keyStore"))) {
				keyStore.load(in, password);
			}
			String alias = config.getString("keyAlias");
			key = (PrivateKey) keyStore.getKey(alias, password);
			certificate = (X509Certificate) keyStore.getCertificate(alias);
			if (key == null || certificate == null) {
				throw new IllegalArgumentException("No key " + alias + " in the key store");
			}
			return certificate.getSubjectX500Principal().getName();
		});
	}

	/**
	 * Registers the BouncyCastle provider.
	 *
	 * @return the result
	 */
	public static Result initPKINativeUtils() {
		return run(() -> "Provider " + BouncyCastleProvider.PROVIDER_NAME + " registered at "
				+ Security.addProvider(new BouncyCastleProvider()));
	}

	/**
	 * Removes the BouncyCastle provider.
	 *
	 * @return the result
	 */
	public static Result cleanupPKINativeUtils() {
		return run(() -> {
			Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
			return "Provider " + BouncyCastleProvider.PROVIDER_NAME + " removed";
		});
	}
}
