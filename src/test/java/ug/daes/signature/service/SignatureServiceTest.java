package ug.daes.signature.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import ug.daes.signature.service.utils.Result;
import ug.daes.signature.service.utils.SignatureServiceException;

/**
 * The Class SignatureServiceTest calls SignatureService as a main application does, with the stand-in
 * for the native PKI library (stubs/) loaded from the classpath.
 */
class SignatureServiceTest {

	/** What pkiInitilize answered with the sample config. */
	private static String subject;

	/** What pkiInitilize threw for a config file that does not exist, and for a file that is no config. */
	private static SignatureServiceException missing, notConfig;

	/**
	 * Initialises the PKI with a config file that does not exist, with one that is no config, then with the sample config.
	 *
	 * @throws Exception on a failure of the library
	 */
	@BeforeAll
	static void initialise() throws Exception {
		missing = assertThrows(SignatureServiceException.class, () -> SignatureService.pkiInitilize("nope.json"));
		notConfig = assertThrows(SignatureServiceException.class, () -> SignatureService.pkiInitilize("pom.xml"));
		subject = SignatureService.pkiInitilize("stubs/pki-config.json");
	}

	/**
	 * pkiInitilize answers the configured certificate's subject DN; a failure throws, with its cause, and leaves
	 * the PKI uninitialised.
	 */
	@Test
	void pkiInitilizeAnswersSubject() {
		assertEquals("CN=Example Signer", subject);
		assertEquals("nope.json", missing.getMessage());
		assertEquals("nope.json", missing.getCause().getMessage());
		assertNotNull(notConfig.getMessage());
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

	/** A call of SignatureService. */
	interface Call {

		/**
		 * Makes the call.
		 *
		 * @param requestBody the request body
		 * @return the result
		 * @throws Exception on a failure of the library
		 */
		Result call(String requestBody) throws Exception;
	}

	/**
	 * Makes a request body holding a document.
	 *
	 * @param document the document
	 * @return the request body
	 */
	private static String body(byte[] document) {
		return new JSONObject().put("document", Base64.getEncoder().encodeToString(document)).toString();
	}

	/**
	 * Signs the document, verifies it, then verifies it with the byte at the marker altered.
	 *
	 * @param sign     the signing call
	 * @param verify   the verifying call
	 * @param document the document
	 * @param marker   text of the document that the signature covers
	 * @return the signed document
	 * @throws Exception on a failure of the library
	 */
	private static byte[] assertSignsAndVerifies(Call sign, Call verify, byte[] document, String marker) throws Exception {
		Result signed = sign.call(body(document));
		assertEquals(0, signed.getStatus(), new String(signed.getResponse()));
		byte[] bytes = Base64.getDecoder().decode(signed.getResponse());
		Result verified = verify.call(body(bytes));
		assertEquals(0, verified.getStatus(), new String(verified.getResponse()));
		assertEquals(subject, new JSONObject(new String(verified.getResponse())).getString("signer"));
		byte[] altered = bytes.clone();
		altered[new String(bytes, StandardCharsets.ISO_8859_1).indexOf(marker)] ^= 1;
		assertNotEquals(0, verify.call(body(altered)).getStatus());
		return bytes;
	}

	/**
	 * A PDF is signed incrementally with an ETSI.CAdES.detached signature and verified; altered, it fails.
	 *
	 * @throws Exception on a failure of the library
	 */
	@Test
	void padesSignsAndVerifies() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try (PDDocument document = new PDDocument()) {
			document.addPage(new PDPage());
			document.getDocumentInformation().setTitle("Contract");
			document.save(pdf, CompressParameters.NO_COMPRESSION);
		}
		byte[] signed = assertSignsAndVerifies(SignatureService::signPaDES, SignatureService::verifyPADES, pdf.toByteArray(),
				"Contract");
		try (PDDocument document = Loader.loadPDF(signed)) {
			assertEquals(1, document.getSignatureDictionaries().size());
			assertEquals(PDSignature.SUBFILTER_ETSI_CADES_DETACHED.getName(),
					document.getLastSignatureDictionary().getSubFilter());
		}
	}

	/**
	 * An XML document is signed and verified; altered, it fails.
	 *
	 * @throws Exception on a failure of the library
	 */
	@Test
	void xadesSignsAndVerifies() throws Exception {
		assertSignsAndVerifies(SignatureService::signXaDES, SignatureService::verifyXADES,
				"<order><item>Contract</item></order>".getBytes(StandardCharsets.UTF_8), "Contract");
	}

	/**
	 * Data is signed in a CMS SignedData and verified; altered, it fails.
	 *
	 * @throws Exception on a failure of the library
	 */
	@Test
	void cadesSignsAndVerifies() throws Exception {
		assertSignsAndVerifies(SignatureService::signCaDES, SignatureService::verifyCADES,
				"Contract".getBytes(StandardCharsets.UTF_8), "Contract");
	}

	/**
	 * The checksum is the SHA-256 of the body, added to its fields; a body that is not JSON is refused.
	 *
	 * @throws Exception on a failure of the library
	 */
	@Test
	void checksumIsAddedToTransaction() throws Exception {
		String body = "{\"id\":7,\"amount\":\"150000\"}";
		JSONObject answer = new JSONObject(new String(SignatureService.addChecksumToTransaction(body).getResponse()));
		assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8))),
				answer.getString("checksum"));
		assertEquals(7, answer.getInt("id"));
		assertEquals(1, SignatureService.addChecksumToTransaction("amount=150000").getStatus());
	}

	/**
	 * What encryptData and encryptString return decrypts with the key store's private key.
	 *
	 * @throws Exception on a failure of the library
	 */
	@Test
	void encryptionsDecryptWithKeyStoreKey() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/signer.p12")) {
			keyStore.load(in, "changeit".toCharArray());
		}
		PrivateKey key = (PrivateKey) keyStore.getKey("signer", "changeit".toCharArray());
		for (Call encrypt : List.<Call>of(SignatureService::encryptData, SignatureService::encryptString)) {
			RecipientInformation recipient = new CMSEnvelopedData(Base64.getDecoder().decode(encrypt.call("PIN 4711").getResponse()))
					.getRecipientInfos().getRecipients().iterator().next();
			assertEquals("PIN 4711", new String(recipient.getContent(new JceKeyTransEnvelopedRecipient(key)), StandardCharsets.UTF_8));
		}
	}

	/**
	 * The signature image is a PNG.
	 *
	 * @throws Exception on a failure of the library
	 */
	@Test
	void signatureImageIsPng() throws Exception {
		Result result = SignatureService.getSignatureImage("{\"name\":\"Jane Doe\"}");
		assertNotNull(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(result.getResponse()))));
	}

	/**
	 * The QR PNG decodes to the data.
	 *
	 * @throws Exception on a failure of the library
	 */
	@Test
	void qrDataDecodesToData() throws Exception {
		Result result = SignatureService.generateQRData("{\"data\":\"doc-42\"}");
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(
				ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(result.getResponse()))))));
		assertEquals("doc-42", new QRCodeReader().decode(bitmap).getText());
	}

	/**
	 * A token is introspected.
	 *
	 * @throws Exception on a failure of the library
	 */
	@Test
	void introspectAnswers() throws Exception {
		assertEquals(0, SignatureService.introspectAPI("{\"token\":\"abc\"}").getStatus());
	}

	/**
	 * The calls that SignatureService guards refuse an empty body.
	 */
	@Test
	void guardedCallsRefuseEmptyBody() {
		for (Call call : List.<Call>of(SignatureService::signPaDES, SignatureService::verifyPADES, SignatureService::signXaDES,
				SignatureService::verifyXADES, SignatureService::signCaDES, SignatureService::verifyCADES,
				SignatureService::introspectAPI, SignatureService::getSignatureImage, SignatureService::generateQRData)) {
			assertThrows(IllegalArgumentException.class, () -> call.call(""));
		}
	}
}
