/*
 * Two HTTP calls on HttpURLConnection: a form POST that registers a device push token and a GET
 * that fetches text. Both use 5-second connect and read timeouts, read the reply through read_text
 * and disconnect in finally. WVersionManager also uses read_text to read its version content.
 */
package mx.sellevel.officedepot.mx.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Plain HTTP calls to the app's own scripts (Urls). Callers run them off the UI thread.
 */
public class DBServer {

	/**
	 * POSTs the device type and the new and old push tokens as form fields type, new_token and
	 * old_token to Urls.SET_TOKEN_DEVICE. A failure is ignored; the token is sent again on the
	 * next start.
	 */
	public void set_new_token_device(String type, String newToken, String oldToken){
		HttpURLConnection conn = null;
		try {
			// Each value is URL-encoded as UTF-8, so characters such as & or = inside a token do
			// not split the form body.
			String query_params = "type=" + URLEncoder.encode(type, "UTF-8")
					+ "&new_token=" + URLEncoder.encode(newToken, "UTF-8")
					+ "&old_token=" + URLEncoder.encode(oldToken, "UTF-8");
			
			conn = (HttpURLConnection) new URL(Urls.SET_TOKEN_DEVICE).openConnection();
			// setDoOutput has to be set before getOutputStream; it also makes the request carry a
			// body.
			conn.setDoOutput(true);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
			wr.write(query_params);
			// Closing the writer flushes the body before the reply is requested.
			wr.close();
			
			// The reply text is discarded. Reading it completes the request, and an HTTP error
			// status surfaces as an exception, which is then ignored.
			read_text(conn.getInputStream());
		} catch (Exception e) {
		} finally {
			if(conn!=null)
				conn.disconnect();
		}
	}
	
	/**
	 * Text of Urls.URL_MD5_FILES (the MD5s of the AR files), "" on any failure.
	 */
	public String get_md5_files(){
		String resultado = "";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Urls.URL_MD5_FILES).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			resultado = read_text(conn.getInputStream());
		} catch (Exception e) {
			// Any failure, such as a timeout or an error status, gives "" rather than partial
			// text.
			resultado = "";
		} finally {
			if(conn!=null)
				conn.disconnect();
		}
		return resultado;
	}
	
	/**
	 * The whole stream as UTF-8 text; the stream is closed.
	 */
	public static String read_text(InputStream is) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads 4 KB at a time, and c is the number of bytes actually read, so only those bytes
		// are copied.
		byte[] buffer = new byte[4096];
		int c;
		while((c = is.read(buffer))!=-1)
			baos.write(buffer, 0, c);
		is.close();
		// Decoding happens once all bytes are in, so a multi-byte character split across two reads
		// stays whole.
		return baos.toString("UTF-8");
	}
}
