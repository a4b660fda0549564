/*
 * Sends HTTP requests and wraps each reply in an EventPayload. post adds a time value to the JSON,
 * signs the serialized text through TraceHelper, splices the signature into it, gzips large bodies
 * and writes them; get only issues a request. Both read the reply through readBody, and both log
 * any exception and return null, so callers must handle null, which bodyOf does.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public final class HttpClientUtil {

	/**
	 * POST a JSON object to a URL and return the response.
	 * @param payload The JSON-serializable object to send.
	 * @param urlString The full URL to post to.
	 * @return The response, or null if the request failed.
	 */
	public static EventPayload post(JSONObject payload, String urlString) {
		try {
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// The method, header names and header values all come from decodeString; intern only
			// canonicalizes the resulting strings.
			connection.setRequestMethod(decodeString(4, '\0', 95).intern());
			connection.setRequestProperty(decodeString(12, '\u1d04', 99).intern(), decodeString(31, '\u2b1b', 111).intern());
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setConnectTimeout(60 * 1000);
			connection.setReadTimeout(60 * 1000);

			// The time value goes into the payload before signing, so the signature covers it.
			long timestamp = TraceHelper.getCurrentTimeMillis();
			payload.put(decodeString(2, '\0', 167).intern(), timestamp);
			String payloadJson = payload.toString();
			String signature = TraceHelper.computeHmac(payloadJson);
			// append the signature as the last field of the JSON object
			payloadJson = payloadJson.substring(0,payloadJson.lastIndexOf('}'));
			payloadJson = payloadJson + decodeString(7, '\0', 169).intern() + signature + decodeString(2, '\0', 176).intern();

			byte[] data = payloadJson.getBytes(decodeString(5, '\0', 70).intern());
			// big payloads are sent gzip-compressed
			if (payloadJson.length() > 256) {
				connection.setRequestProperty(decodeString(16, '\0', 75).intern(), decodeString(4, '\ueb0c', 91).intern());
				data = gzipCompress(data);
			}

			DataOutputStream os = null;
			try {
				// The finally block closes the stream even if the write fails, and it ignores a
				// failing close so that failure cannot hide the original exception.
				connection.connect();
				os = new DataOutputStream(connection.getOutputStream());

				os.write(data);
				os.flush();

			} finally {
				if (os != null)
					try {
						os.close();
					} catch (Exception ignored) {}
			}

			// get response body
			String responseBody = readBody(connection);
			int responseCode = connection.getResponseCode();
			String responseMessage = connection.getResponseMessage();
			// Only error responses are disconnected here; successful connections are left as they
			// are.
			if(responseCode >= 400) {
				connection.disconnect();
			}
			return new EventPayload(responseBody, responseCode, responseMessage);
		} catch (Exception e) {
			LogUtils.LogError(decodeString(15, '\0', 0).intern(), decodeString(28, '\0', 15).intern() + e.getLocalizedMessage(), e);
		}
		return null;
	}

	public static EventPayload get(String urlString)
	{
		try
		{
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// No connect call is made; getInputStream inside readBody opens the connection.
			connection.setRequestMethod(decodeString(3, '\u40f7', 142).intern());

			// get response body
			String responseBody = readBody(connection);
			int responseCode = connection.getResponseCode();
			String responseMessage = connection.getResponseMessage();
			if(responseCode >= 400)
			{
				connection.disconnect();
			}

			return new EventPayload(responseBody, responseCode, responseMessage);
		}
		catch (Exception e)
		{
			LogUtils.LogError(decodeString(15, '\0', 0).intern(), decodeString(27, '\u332f', 43).intern() + e.getLocalizedMessage(), e);
		}
		return null;
	}


	private static String readBody(HttpURLConnection connection) {
		InputStream is = null;
		BufferedReader br = null;
		String response = null;
		try {
			is = connection.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer responseBuffer = new StringBuffer();
			// Lines are rejoined with one carriage return between them, so lines a and b become
			// a\rb and any trailing line break is lost; the reader uses the platform default
			// charset.
			while ((line = br.readLine()) != null) {
				if(responseBuffer.length() > 0){
					responseBuffer.append('\r');
				}
				responseBuffer.append(line);
			}
			response = responseBuffer.toString();
		} catch (Exception e) {
			LogUtils.LogError(decodeString(15, '\0', 0).intern(), decodeString(22, '\u44de', 145).intern(), e);
		} finally {
			// Both the stream and the reader are closed, and failures during close are ignored.
			if(is != null) {
				try {
					is.close();
				} catch (Exception e) {}
			}
			if(br != null) {
				try {
					br.close();
				} catch (Exception e) {}
			}
		}

		return response;
	}

	/** @return The compressed contents of the specified byte array. */
	private static byte[] gzipCompress(byte[] byteArrayInputData) {
		byte[] byteArrayOutputData = null;
		GZIPOutputStream gzos = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			gzos = new GZIPOutputStream(baos);
			gzos.write(byteArrayInputData);
			// Closing writes the gzip trailer, so toByteArray must come after close; setting gzos
			// to null keeps finally from closing it again. Any failure is rethrown unchecked, and
			// post's catch block handles it.
			gzos.flush();
			gzos.close();
			gzos = null;
			byteArrayOutputData = baos.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (gzos != null)
				try {
					gzos.close();
				} catch (Exception e) {}
		}
		return byteArrayOutputData;
	}

	/**
	 * Returns null when the request failed and no payload exists; otherwise returns the payload's
	 * raw JSON text.
	 */
	public static String bodyOf(EventPayload response) {
		String body = null;
		if (response != null) {
			body = response.getRawJson();
		}
		return body;
	}



    private static int nodeDepth = 0, callTally = 1;
    private static long initTime = -3943476344645405211L;
    private static char[] symbolRegistry = new char[] {};

    // Decodes an obfuscated string from the character table.
    private static String decodeString(int granularity, char baseline, int location) {
        // Each call and each loop pass update the static counters nodeDepth and callTally, and the
        // parity of step decides which fill branch runs.
        int start = callTally + 77;
        nodeDepth = start % 128;
        char[] chunks = start % 2 == 0 ? new char[granularity] : new char[granularity];
        for(int cursor = 0; cursor < granularity; ){
            int step = nodeDepth + 41;
            callTally = step % 128;
            if (step % 2 == 0) {
                chunks[cursor] = (char) (symbolRegistry[(location << cursor)] / (cursor - initTime) * baseline);
                cursor += 99;
            } else {
                // Each output character is the table entry at location + cursor, XORed with cursor
                // times initTime and with baseline, then cut to 16 bits.
                chunks[cursor] = (char) (symbolRegistry[location + cursor] ^ cursor * initTime ^ baseline);
                cursor++;
            }
        }
        return new String(chunks);
    }

}
