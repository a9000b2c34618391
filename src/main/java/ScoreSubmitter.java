import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ScoreSubmitter {
	/**
	 * The score string is appended raw after the "?", so the caller URL-encodes each value with
	 * encode.
	 */
	String scoreUrl="http://scores.example/gamescore/addscore.asp?";
	String result=null;

	public ScoreSubmitter() { }

	public String getResult() { return result; }

	private static final String HEX = "0123456789ABCDEF";

	/** URL-encodes a value as UTF-8: letters, digits and "-_.*" stay, every other byte is %XX. */
	public static String encode(String value) {
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = value.getBytes();
		}
		StringBuffer b = new StringBuffer();
		for (int i=0; i<bytes.length; i++) {
			int ch = bytes[i] & 0xff;
			if ((ch>='a' && ch<='z') || (ch>='A' && ch<='Z') || (ch>='0' && ch<='9') || "-_.*".indexOf(ch)>=0) {
				b.append((char) ch);
			} else {
				b.append('%').append(HEX.charAt(ch>>4)).append(HEX.charAt(ch&15));
			}
		}
		return b.toString();
	}

	public void submitScore(String score) {
		String url = scoreUrl+score;
		HttpConnection c = null;
		DataInputStream is = null;

		StringBuffer b = new StringBuffer();

		try {
			c = (HttpConnection)Connector.open(url,Connector.READ_WRITE);    

			is = c.openDataInputStream();    
			// getLength is -1 when the server sends no Content-Length; then the body is read to its end.
			long len = c.getLength();
			if (len != -1) {
				for (int i=0; i<len; i++) {
					int ch;
					if (( ch = is.read()) != -1){
						b.append((char) ch); 
					} 
					else {
						// If the stream ends before len bytes arrive, this drains the rest and the
						// outer loop keeps going with nothing more to read.
						while ((ch = is.read()) != -1){
							b.append((char) ch); 
						}           
					}
				}
			} else {
				int ch;
				while ((ch = is.read()) != -1) {
					b.append((char) ch);
				}
			}
			is.close();
		}
		catch (Exception e) { b = new StringBuffer("ERROR!"); }
		finally {
			try { if (c!=null) c.close(); } catch (Exception e) {}
			try { if (is!=null) is.close(); } catch (Exception e) {}
		}
		result = b.toString();
	}
}
