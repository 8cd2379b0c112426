import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;

import ug.daes.signature.service.SignatureService;
import ug.daes.signature.service.utils.Result;

/**
 * The Class SignatureServiceExample does the main application's part.
 * Arguments: configFile [call [requestFile]].
 */
public class SignatureServiceExample {

	/**
	 * Initialises the PKI, then makes the call named, with the request file's text as its body.
	 *
	 * @param args the arguments
	 * @throws Exception when the call can't be made
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("pkiInitilize :: " + SignatureService.pkiInitilize(args[0]));
		if (args.length < 2) {
			return;
		}
		try {
			Result result = (Result) (args.length > 2
					? SignatureService.class.getMethod(args[1], String.class).invoke(null, Files.readString(Path.of(args[2])))
					: SignatureService.class.getMethod(args[1]).invoke(null));
			System.out.println("Status :: " + result.getStatus());
			System.out.println("Response :: " + new String(result.getResponse()));
		} catch (InvocationTargetException e) {
			System.out.println("Exception :: " + e.getCause().getMessage());
		}
	}
}
