package ug.daes.signature.service.utils;

/**
 * The Class Result is what every native call of the PKI library answers.
 */
public class Result {

	/** The status (0 = success). */
	private final int status;

	/** The response. */
	private final byte[] response;

	/**
	 * Instantiates a new result.
	 *
	 * @param status   the status
	 * @param response the response
	 */
	public Result(int status, byte[] response) {
		this.status = status;
		this.response = response;
	}

	/**
	 * Gets the status.
	 *
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Gets the response.
	 *
	 * @return the response
	 */
	public byte[] getResponse() {
		return response;
	}
}
