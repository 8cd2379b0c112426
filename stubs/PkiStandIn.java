/*
 * Stand-in for the native PKI library, which cannot be had. pki_stand_in.c hands each native of
 * SignatureServiceJNI on to the static method of the same name here; the work is done by served packages.
 * introspect is a plain stand-in for the sign-in server's token introspection: it answers {"active":false}.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.crypto.KeySelector;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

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

	/**
	 * Gets the key that initPKI loaded.
	 *
	 * @return the private key
	 */
	private static PrivateKey key() {
		if (key == null) {
			throw new IllegalStateException("initPKI has not been called");
		}
		return key;
	}

	/**
	 * Reads the request's base64 document.
	 *
	 * @param requestBody the request body (JSON)
	 * @return the document's bytes
	 */
	private static byte[] document(String requestBody) {
		return Base64.getDecoder().decode(new JSONObject(requestBody).getString("document"));
	}

	/**
	 * Answers that the signatures verify.
	 *
	 * @param signer the signer's subject DN, null when there is no signature
	 * @return the response
	 */
	private static String valid(String signer) {
		if (signer == null) {
			throw new SecurityException("No signature");
		}
		return new JSONObject().put("valid", true).put("signer", signer).toString();
	}

	/**
	 * Makes a CMS SignedData over the data, with the certificate.
	 *
	 * @param data        the data
	 * @param encapsulate whether the data is held in the SignedData
	 * @return the encoded SignedData
	 * @throws Exception when signing fails
	 */
	private static byte[] signCms(byte[] data, boolean encapsulate) throws Exception {
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", key(), certificate));
		generator.addCertificate(new JcaX509CertificateHolder(certificate));
		return generator.generate(new CMSProcessableByteArray(data), encapsulate).getEncoded();
	}

	/**
	 * Verifies each signer of a CMS SignedData with the certificate that it carries.
	 *
	 * @param signedData the signed data
	 * @return the last signer's subject DN, null when there is none
	 * @throws Exception when a signature does not verify
	 */
	@SuppressWarnings("unchecked")
	private static String verifyCms(CMSSignedData signedData) throws Exception {
		String signer = null;
		for (SignerInformation information : signedData.getSignerInfos()) {
			X509CertificateHolder holder = (X509CertificateHolder) signedData.getCertificates().getMatches(information.getSID())
					.iterator().next();
			if (!information.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder))) {
				throw new SecurityException("The signature does not verify");
			}
			signer = holder.getSubject().toString();
		}
		return signer;
	}

	/**
	 * Signs a PDF incrementally with a detached CMS signature (ETSI.CAdES.detached).
	 *
	 * @param requestBody {"document": base64 PDF}
	 * @return base64 of the signed PDF
	 */
	public static Result signPADES(String requestBody) {
		return run(() -> {
			try (PDDocument pdf = Loader.loadPDF(document(requestBody))) {
				PDSignature signature = new PDSignature();
				signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
				signature.setSubFilter(PDSignature.SUBFILTER_ETSI_CADES_DETACHED);
				signature.setSignDate(Calendar.getInstance());
				pdf.addSignature(signature, content -> {
					try {
						return signCms(content.readAllBytes(), false);
					} catch (Exception e) {
						throw new IOException(e);
					}
				});
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				pdf.saveIncremental(out);
				return Base64.getEncoder().encodeToString(out.toByteArray());
			}
		});
	}

	/**
	 * Verifies each signature of a PDF over its byte range.
	 *
	 * @param requestBody {"document": base64 PDF}
	 * @return the result
	 */
	public static Result verifyPADES(String requestBody) {
		return run(() -> {
			byte[] bytes = document(requestBody);
			try (PDDocument pdf = Loader.loadPDF(bytes)) {
				String signer = null;
				for (PDSignature signature : pdf.getSignatureDictionaries()) {
					// the contents are padded with zeros after the SignedData
					signer = verifyCms(new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(bytes)),
							ContentInfo.getInstance(new ASN1InputStream(signature.getContents()).readObject())));
				}
				return valid(signer);
			}
		});
	}

	/**
	 * Signs data in a CMS SignedData that holds it.
	 *
	 * @param requestBody {"document": base64 data}
	 * @return base64 of the SignedData
	 */
	public static Result signCADES(String requestBody) {
		return run(() -> Base64.getEncoder().encodeToString(signCms(document(requestBody), true)));
	}

	/**
	 * Verifies a CMS SignedData.
	 *
	 * @param requestBody {"document": base64 SignedData}
	 * @return the result
	 */
	public static Result verifyCADES(String requestBody) {
		return run(() -> valid(verifyCms(new CMSSignedData(document(requestBody)))));
	}

	/**
	 * Parses the request's XML document.
	 *
	 * @param requestBody the request body (JSON)
	 * @return the document
	 * @throws Exception when it is not XML
	 */
	private static Document xml(String requestBody) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(document(requestBody)));
	}

	/**
	 * Signs an XML document with an enveloped signature (RSA-SHA256, certificate in KeyInfo).
	 *
	 * @param requestBody {"document": base64 XML}
	 * @return base64 of the signed XML
	 */
	public static Result signXADES(String requestBody) {
		return run(() -> {
			Document xml = xml(requestBody);
			XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
			Reference reference = factory.newReference("", factory.newDigestMethod(DigestMethod.SHA256, null),
					List.of(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
			SignedInfo signedInfo = factory.newSignedInfo(
					factory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
					factory.newSignatureMethod(SignatureMethod.RSA_SHA256, null), List.of(reference));
			KeyInfoFactory keyInfo = factory.getKeyInfoFactory();
			DOMSignContext context = new DOMSignContext(key(), xml.getDocumentElement());
			context.setDefaultNamespacePrefix("ds");
			factory.newXMLSignature(signedInfo, keyInfo.newKeyInfo(List.of(keyInfo.newX509Data(List.of(certificate)))))
					.sign(context);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(xml), new StreamResult(out));
			return Base64.getEncoder().encodeToString(out.toByteArray());
		});
	}

	/**
	 * Verifies each XML signature with the certificate in its KeyInfo.
	 *
	 * @param requestBody {"document": base64 XML}
	 * @return the result
	 */
	public static Result verifyXADES(String requestBody) {
		return run(() -> {
			NodeList signatures = xml(requestBody).getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
			XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
			String signer = null;
			for (int i = 0; i < signatures.getLength(); i++) {
				XMLSignature signature = factory.unmarshalXMLSignature(new DOMStructure(signatures.item(i)));
				X509Certificate signedBy = (X509Certificate) ((X509Data) signature.getKeyInfo().getContent().get(0))
						.getContent().get(0);
				if (!signature.validate(new DOMValidateContext(KeySelector.singletonKeySelector(signedBy.getPublicKey()),
						signatures.item(i)))) {
					throw new SecurityException("The signature does not verify");
				}
				signer = signedBy.getSubjectX500Principal().getName();
			}
			return valid(signer);
		});
	}

	/**
	 * Adds the hex SHA-256 of the body's UTF-8 bytes to the body's JSON object.
	 *
	 * @param requestBody the JSON object
	 * @return the result
	 */
	public static Result addChecksumToTransaction(String requestBody) {
		return run(() -> new JSONObject(requestBody).put("checksum", HexFormat.of()
				.formatHex(MessageDigest.getInstance("SHA-256").digest(requestBody.getBytes(StandardCharsets.UTF_8)))).toString());
	}

	/**
	 * Encrypts the text in a CMS EnvelopedData (AES, RSA key transport) for the configured certificate.
	 *
	 * @param requestBody the text
	 * @return base64 of the EnvelopedData
	 */
	public static Result encryptData(String requestBody) {
		return run(() -> {
			key(); // initPKI must have loaded the certificate
			CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
			generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(certificate));
			return Base64.getEncoder().encodeToString(generator.generate(new CMSProcessableByteArray(requestBody
					.getBytes(StandardCharsets.UTF_8)), new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).build())
					.getEncoded());
		});
	}

	/**
	 * Encrypts a string as encryptData does.
	 *
	 * @param requestBody the text
	 * @return base64 of the EnvelopedData
	 */
	public static Result createSecureWireData(String requestBody) {
		return encryptData(requestBody);
	}

	/**
	 * Reads the token and answers that it is not active (no sign-in server here).
	 *
	 * @param requestBody {"token": "..."}
	 * @return the result
	 */
	public static Result introspect(String requestBody) {
		return run(() -> {
			new JSONObject(requestBody).getString("token");
			return new JSONObject().put("active", false).toString();
		});
	}

	/**
	 * Writes an image as base64 PNG.
	 *
	 * @param image the image
	 * @return base64 PNG
	 * @throws IOException when it can't be written
	 */
	private static String png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/**
	 * Draws the name and today's date.
	 *
	 * @param requestBody {"name": "..."}
	 * @return base64 PNG
	 */
	public static Result getSignatureImage(String requestBody) {
		return run(() -> {
			String name = new JSONObject(requestBody).getString("name");
			BufferedImage image = new BufferedImage(320, 90, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setColor(Color.WHITE);
			graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
			graphics.setColor(Color.BLACK);
			graphics.drawString(name, 12, 35);
			graphics.drawString(LocalDate.now().toString(), 12, 65);
			graphics.dispose();
			return png(image);
		});
	}

	/**
	 * Makes a QR code of the data.
	 *
	 * @param requestBody {"data": "..."}
	 * @return base64 PNG
	 */
	public static Result generateQRData(String requestBody) {
		return run(() -> png(MatrixToImageWriter.toBufferedImage(
				new QRCodeWriter().encode(new JSONObject(requestBody).getString("data"), BarcodeFormat.QR_CODE, 240, 240))));
	}
}
