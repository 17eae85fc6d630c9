/*
 * Reads a given byte array from its start as an input stream.
 */
package IxdaLor;

import java.io.ByteArrayInputStream;

public class BytesInputStream extends ByteArrayInputStream {

	public BytesInputStream(byte[] bytes) {
		super(bytes);
	}
}
