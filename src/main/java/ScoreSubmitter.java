import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ScoreSubmitter {
	/**
	 * The score string is appended raw after the "?", so the caller must URL-encode it.
	 */
	String scoreUrl="http://scores.example/gamescore/addscore.asp?";
	String result=null;

	public ScoreSubmitter() { }

	public String getResult() { return result; }

	public void submitScore(String score) {
		String url = scoreUrl+score;
		HttpConnection c = null;
		DataInputStream is = null;

		StringBuffer b = new StringBuffer();

		try {
			c = (HttpConnection)Connector.open(url,Connector.READ_WRITE);    

			is = new DataInputStream(c.openDataInputStream());    
			// getLength is -1 when the server sends no Content-Length; then the body is not read
			// and result stays empty.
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
