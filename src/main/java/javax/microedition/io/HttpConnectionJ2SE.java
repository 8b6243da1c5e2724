/*
 * Adapts java.net.HttpURLConnection to the HttpConnection interface, so code written against that
 * interface can run on a standard Java runtime. The constructor only creates the connection
 * object. The actual connect happens on the first openInputStream or openOutputStream call. Each
 * stream and its Data wrapper is created once, then the same instance is returned on later calls.
 * The request method and properties must be set before any stream is opened, because
 * HttpURLConnection rejects them once it is connected.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnectionJ2SE implements HttpConnection {

  private InputStream aIs = null;
  private DataInputStream aDis = null;
  private OutputStream aOs = null;
  private DataOutputStream aDos = null;

  private boolean aConnected = false;
  private HttpURLConnection aConn = null;

  public HttpConnectionJ2SE(String pURL, int pMode, boolean pTimeouts) throws IOException {
    URL lURL = new URL(pURL);

    aConn = (HttpURLConnection)lURL.openConnection();

    aConn.setDoInput(true);
    // Output is enabled only when the mode includes the Connector.WRITE bit; otherwise
    // getOutputStream fails.
    aConn.setDoOutput((pMode & Connector.WRITE) != 0);
  }

  @Override
  public void close() throws  IOException {
    // NOP
  }

  @Override
  public String getHeaderField(String pKey) throws IOException {
    return aConn.getHeaderField(pKey);
  }

  @Override
  public int getResponseCode() throws IOException {
    return aConn.getResponseCode();
  }

  @Override
  public String getResponseMessage() throws IOException {
    return aConn.getResponseMessage();
  }

  @Override
  public void setRequestMethod(String pMethod) throws IOException {
    aConn.setRequestMethod(pMethod);
  }

  @Override
  public void setRequestProperty(String pKey, String pValue) throws IOException {
    aConn.setRequestProperty(pKey, pValue);
  }

  @Override
  public DataInputStream openDataInputStream() throws java.io.IOException {
    if (aDis == null) {
      aDis = new DataInputStream(openInputStream());
    }
    return aDis;
  }

  @Override
  public java.io.InputStream openInputStream() throws java.io.IOException {
    // The aConnected flag is shared with openOutputStream, so connect runs at most once whichever
    // stream is opened first.
    if (!aConnected) {
      aConn.connect();
      aConnected = true;
    }

    if (aIs == null) {
      aIs = aConn.getInputStream();
    }
    return aIs;
  }

  @Override
  public java.io.DataOutputStream openDataOutputStream() throws java.io.IOException {
    if (aDos == null) {
      aDos = new DataOutputStream(openOutputStream());
    }
    return aDos;
  }

  @Override
  public java.io.OutputStream openOutputStream() throws java.io.IOException {
    if (!aConnected) {
      aConn.connect();
      aConnected = true;
    }

    if (aOs == null) {
      aOs = aConn.getOutputStream();
    }
    return aOs;
  }

  @Override
  public long getLength() {
    // HttpURLConnection returns -1 when the response gives no content length.
    return aConn.getContentLength();
  }
}
