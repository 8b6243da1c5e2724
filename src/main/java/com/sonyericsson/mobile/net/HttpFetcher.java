/*
 * Drives one HTTP exchange through the MIDP HttpConnection API, in steps called one after another
 * on the shared connection, input and output streams. openOutputConnection opens and configures
 * the connection and gets an output stream. sendMessage writes a POST body. openInputConnection
 * opens the input stream and reads the response code. readMessage collects the body into
 * responseData, and closeConnection releases everything. Each step logs any exception, records a
 * status code and a user-facing message, and returns whether status is still OK. Because no step
 * resets status, one failure makes every later step report false too.
 */
package com.sonyericsson.mobile.net;

import com.sonyericsson.mobile.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Enumeration;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SecurityInfo;

/**
 * Fetcher that uses an HTTP connection.
 */
public class HttpFetcher extends Fetcher implements Runnable {

  // No initialiser: a fetch made by the superclass constructor sets it before this class's
  // initialisers would run.
  private HttpConnection connection;

  /**
   * Both constructors pass their arguments unchanged to Fetcher; this class adds no setup of its
   * own.
   */
  public HttpFetcher(FetcherListener listener, String url, boolean autoStart, boolean autoClose) {
    super(listener, url, autoStart, autoClose);
  }

  public HttpFetcher(String url) {
    super(url);
  }

  protected boolean openOutputConnection() {
    Log.log("HttpFetcher.openOutputConnection(" + url + ")");

    try {
      // The connection is created and configured only once; a repeat call after success only makes
      // sure the output stream exists, so headers are not set twice.
      if (connection == null) {
        // Request timing starts only when a new connection is made.
        startRequestTime = System.currentTimeMillis();

        // The debug flag takes the same path as a real IOException and ends in IO_EXCEPTION.
        if (debugFailOnConnect) {
          throw new IOException("Intentional debug failure on connect");
        } else {
          // The third argument asks for timeout exceptions, which surface as the
          // InterruptedIOException handled below.
          connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
        }
        // Method and headers are set before any stream is opened, while the connection is still in
        // its setup state.
        connection.setRequestMethod(method);

        // Header settings, stored as consecutive name/value pairs
        for (Enumeration e = headers.elements(); e.hasMoreElements();) {
          // Each pass calls nextElement twice, taking a name and then its value. An odd count of
          // entries makes the last call throw NoSuchElementException, which the generic Exception
          // branch records as EXCEPTION.
          connection.setRequestProperty((String) e.nextElement(), (String) e.nextElement()
          );
        }
      }

      // Set up the output stream
      if (outputStream == null) {
        // An existing stream is reused, so a repeat call before sendMessage keeps the same stream.
        outputStream = connection.openOutputStream();
      }

    } catch (InterruptedIOException e) {
      // InterruptedIOException and ConnectionNotFoundException extend IOException, so their
      // catches must stay above the IOException one or it would take them.
      Log.log("InterruptedIOException in HttpFetcher.openOutputConnection(): " + e.getMessage(),
              Log.ERROR);
      lastErrorMessage = "Timeout when connecting to server";
      status = INTERRUPTED_IO_EXCEPTION;
    } catch (IllegalArgumentException e) {
      Log.log("IllegalArgumentException in HttpFetcher.openOutputConnection(): " + e.getMessage(),
              Log.ERROR);
      lastErrorMessage = "Illegal Argument Exception when connecting to the server. Check the URL.";
      status = ILLEGAL_ARGUMENT_EXCEPTION;
    } catch (ConnectionNotFoundException e) {
      Log
              .log("ConnectionNotFoundException in HttpFetcher.openOutputConnection(): " + e
                      .getMessage(), Log.ERROR);
      lastErrorMessage = "Server not found";
      status = CONNECTION_NOT_FOUND_EXCEPTION;
    } catch (SecurityException e) {
      Log.log("SecurityException in HttpFetcher.openOutputConnection(): " + e.getMessage(),
              Log.ERROR);
      lastErrorMessage = "Not allowed to connect";
      status = SECURITY_EXCEPTION;
    } catch (IOException e) {
      Log.log("IOException in HttpFetcher.openOutputConnection(): " + e.getMessage(), Log.ERROR);
      lastErrorMessage = "IO Exception when connecting to the server";
      status = IO_EXCEPTION;
    } catch (Exception e) {
      Log.log("Exception in HttpFetcher.openOutputConnection(): " + e.getMessage(),
              Log.ERROR);
      lastErrorMessage = "Exception when connecting to the server";
      status = EXCEPTION;
    }

    // A failure recorded by an earlier step also makes this return false, even if this call itself
    // succeeded.
    return (status == OK);
  }

  /**
   * Open the connection and wait for a response.
   * 
   * @return true if the status is still successful
   */
  protected boolean openInputConnection() {
    boolean ret = true;

    // -1 marks that no response code was read, as when opening the input stream throws.
    responseCode = -1;

    try {
      if (inputStream == null) {
        // Opening the input stream sends the request along with any POST body already written;
        // getResponseCode then reads the status line.
        inputStream = connection.openInputStream();
        responseCode = connection.getResponseCode();
      }
    } catch (InterruptedIOException e) {
      Log.log("InterruptedIOException in HttpFetcher.openInputConnection(): " + e.getMessage(),
              Log.ERROR);
      lastErrorMessage = "Timeout when connecting to server";
      status = INTERRUPTED_IO_EXCEPTION;
    } catch (IllegalArgumentException e) {
      Log.log("IllegalArgumentException in HttpFetcher.openInputConnection(): " + e.getMessage(),
              Log.ERROR);
      lastErrorMessage = "Illegal argument exception.";
      status = ILLEGAL_ARGUMENT_EXCEPTION;
    } catch (ConnectionNotFoundException e) {
      Log
              .log("ConnectionNotFoundException in HttpFetcher.openInputConnection(): " + e
                      .getMessage(), Log.ERROR);
      lastErrorMessage = "Server not found";
      status = CONNECTION_NOT_FOUND_EXCEPTION;
    } catch (SecurityException e) {
      Log.log("SecurityException in HttpFetcher.openInputConnection(): " + e.getMessage(),
              Log.ERROR);
      lastErrorMessage = "Not allowed to connect";
      status = SECURITY_EXCEPTION;
    } catch (IOException e) {
      Log.log("IOException in HttpFetcher.openInputConnection(): " + e.getMessage(), Log.ERROR);
      lastErrorMessage = "IO Exception when connecting to the server";
      status = IO_EXCEPTION;
    } catch (Exception e) {
      Log.log("Exception in HttpFetcher.openOutputConnection(): " + e.getMessage(),
              Log.ERROR);
      lastErrorMessage = "Exception when connecting to the server";
      status = EXCEPTION;
    }

    ret = (status == OK);

    return ret;
  }

  protected boolean closeConnection() {
    boolean ret = true;
    // The end time is taken before closing, so it excludes the time spent closing.
    endRequestTime = System.currentTimeMillis();

    // Each resource is closed in its own try, so a failure on one still lets the others close; the
    // order is input, then output, then the connection.
    try {
      if (inputStream != null) {
        inputStream.close();
        // The fields are nulled so later open calls build fresh objects instead of reusing closed
        // ones.
        inputStream = null;
      }
    } catch (IOException e) {
      Log
              .log("IOException in HttpFetcher.closeConnection(): " + e.getMessage(),
                   Log.ERROR);
      status = IO_EXCEPTION;
    } catch (Exception e) {
      Log.log("Exception in HttpFetcher.closeConnection(): " + e.getMessage(),
              Log.ERROR);
      lastErrorMessage = "Exception when connecting to the server";
      status = EXCEPTION;
    }

    try {
      if (outputStream != null) {
        outputStream.close();
        outputStream = null;
      }
    } catch (IOException e) {
      Log
              .log("IOException in HttpFetcher.closeConnection(): " + e.getMessage(),
                   Log.ERROR);
      status = IO_EXCEPTION;
    } catch (Exception e) {
      Log.log("Exception in HttpFetcher.closeConnection(): " + e.getMessage(),
              Log.ERROR);
      lastErrorMessage = "Exception when connecting to the server";
      status = EXCEPTION;
    }

    try {
      if (connection != null) {
        connection.close();
        connection = null;
      }
    } catch (IOException e) {
      Log
              .log("IOException in HttpFetcher.closeConnection(): " + e.getMessage(),
                   Log.ERROR);
      status = IO_EXCEPTION;
    } catch (Exception e) {
      Log.log("Exception in HttpFetcher.closeConnection(): " + e.getMessage(),
              Log.ERROR);
      lastErrorMessage = "Exception when connecting to the server";
      status = EXCEPTION;
    }

    ret = (status == OK);

    return ret;
  }

  protected boolean sendMessage(byte[] message) {
    boolean ret = true;

    // Only POST sends a body; for other methods, or a null message, nothing is written and the
    // result just reflects the earlier status.
    if (method.equals("POST") && message != null) {
      try {
        startSendTime = System.currentTimeMillis();

        // Intentional failure during send attempt
        if (debugFailOnSend) {
          throw new IOException("Intentional debug failure on send");
        }
        // The body is logged as text in the platform default encoding, so the logged form of
        // binary data may differ from the bytes sent.
        Log.log("Post data: " + new String(message));
        // outputStream comes from openOutputConnection, which must have succeeded first.
        outputStream.write(message, 0, message.length);
        Log.log("Post data written");
      } catch (IOException e) {
        Log
                .log("IOException in HttpFetcher.sendMessage(): " + e.getMessage(),
                     Log.ERROR);
        lastErrorMessage = "Couldn't send message to server";
        status = IO_EXCEPTION;
      } catch (Exception e) {
        Log.log("Exception in HttpFetcher.sendMessage(): " + e.getMessage(),
                Log.ERROR);
        lastErrorMessage = "Exception when connecting to the server";
        status = EXCEPTION;
      }
    }

    ret = (status == OK);

    return ret;
  }

  protected boolean readMessage() {
    boolean ret = true;

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int character;

    try {
      startReceiveTime = System.currentTimeMillis();

      // Intentional failure during read attempt
      if (debugFailOnReceive) {
        throw new IOException("Intentional debug failure on receive");
      }

      // Read the whole response byte by byte
      while ((character = inputStream.read()) != -1) {
        bytes.write(character);
      }
      // responseData is replaced only when the whole body arrives; on an exception it keeps its
      // earlier value.
      responseData = bytes.toByteArray();
    } catch (IOException e) {
      Log.log("IOException in HttpFetcher.readMessage(): " + e.getMessage(), Log.ERROR);
      lastErrorMessage = "Couldn't read message from server";
      status = IO_EXCEPTION;
    } catch (Exception e) {
      Log.log("Exception in HttpFetcher.readMessage(): " + e.getMessage(), Log.ERROR);
      lastErrorMessage = "Exception when connecting to the server";
      status = EXCEPTION;
    }

    ret = (status == OK);

    return ret;
  }

  /**
   * Returns null when the header is missing, when reading headers throws IOException, or when
   * connection is null, as after closeConnection.
   */
  public final String getResponseHeader(String header) {
    String ret = null;
    try {
      ret = connection.getHeaderField(header);
    } catch (IOException e) {
      // Just return null.
    } catch (NullPointerException e) {
      // Just return null.
    }
    return ret;
  }

  /**
   * Returns the inherited securityInfo field unchanged; nothing in this class assigns it.
   */
  public final SecurityInfo getSecurityInfo() {
    return securityInfo;
  }

}
