/*
 * Holds one HTTP response: a body stream fixed at construction, plus a status code, reason,
 * headers and trailers that the caller fills in through setters afterwards.
 */
package IxdaLor;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class HttpResponse {

	private InputStream stream;
	private Map<String, List<String>> responseHeaders;
	private int statusCode;
	private Map<String, List<String>> trailers;
	private String reason;

	public HttpResponse(InputStream stream) {
		this.stream = stream;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int code) {
		statusCode = code;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setTrailers(Map<String, List<String>> trailers) {
		this.trailers = trailers;
	}

	/**
	 * The name is lower-cased before the lookup, and the first value is returned, so
	 * setResponseHeaders must run first with a map keyed in lower case; getHeader("Content-Type")
	 * reads the "content-type" entry.
	 */
	public String getHeader(String name) {
		if (responseHeaders.get(name.toLowerCase()) != null) {
			return responseHeaders.get(name.toLowerCase()).get(0);
		}
		return null;
	}

	public Map<String, List<String>> getTrailers() {
		return trailers;
	}

	public void setResponseHeaders(Map<String, List<String>> responseHeaders) {
		this.responseHeaders = responseHeaders;

	}

	public InputStream getStream() {
		return stream;
	}

	public String getEncoding() {
		return null;
	}

	/**
	 * Each call returns a fresh stream over the bytes of the text "error".
	 */
	public InputStream getErrorStream() {
		return new BytesInputStream("error".getBytes());
	}

}
