/*
 * Produces a shared secret for a client ID by picking bytes out of a resource file named after
 * that ID. The ID's characters are hashed into a sorted set of distinct byte positions. The
 * resource "/<id>.dat" is then scanned, only bytes at those positions are kept, and the result is
 * returned Base64-encoded. An IOException while reading is printed and yields null.
 */
package com.sonyericsson.mobile.authorization.credential;

import com.sonyericsson.mobile.authorization.credential.utils.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class CredentialsImpl implements Credentials {

    /**
     * PRIME and SIZE map each character of the ID to a position from 0 to 9999.
     */
    private final static int PRIME = 104_173;

    private final static int SIZE = 10_000;

    private static Credentials credentials = null;

    protected CredentialsImpl() {
    }

    /**
     * Synchronized lazy singleton; the constructor is protected, so subclasses can still create
     * their own instances.
     */
    public static synchronized Credentials getInstance() {
        if (credentials == null) {
                credentials = new CredentialsImpl();
        }
        return credentials;
    }

    public String getSharedSecret(String clientId) {
        return readSharedSecret(clientId);
    }

    private String readSharedSecret(String password) {
        // Create a seeded vector of bytestoread
        String sharedSecret = null;
        Vector secretBytes = createSecretBytes(password);

        InputStream stream;
        try {
            // Resolved from the classpath root, for example "/abc.dat" for the argument "abc".
            stream = getClass().getResourceAsStream("/" + password + ".dat");
            if (stream == null) {
                // missing resource is reported like an unreadable one
                throw new IOException();
            }
            sharedSecret = readSharedSecret(secretBytes, stream);
        } catch (IOException ex) {
            System.out.println("Could not find the shared secret file. " +
            	"Please make sure that the file " + password + ".dat exists");
        }
        return sharedSecret;
    }

    private Vector createSecretBytes(String password) {
        Vector secretBytes = new Vector();
        for (int i = 0; i < password.length(); i++) {
            // Character code times PRIME, modulo SIZE, gives a position; for 'A' (65) that is
            // 6771245 % 10000 = 1245. A position already taken is moved on by 101 until a free one
            // is found, so each character adds one distinct position.
            Integer byteInt = new Integer((password.charAt(i) * PRIME) % SIZE);
            while (secretBytes.contains(byteInt)) {
                byteInt = new Integer((byteInt.intValue() + 101) % SIZE);
            }
            secretBytes.addElement(byteInt);
        }
        return sort(secretBytes);
    }

    /**
     * Builds a new ascending Vector by inserting each value before the first element not smaller
     * than it; null input returns null.
     */
    private Vector sort(Vector secretBytes) {
        // insertion sort
        Vector temp = null;
        if (secretBytes != null) {
            temp = new Vector();
            for (int i = 0; i < secretBytes.size(); i++) {
                int j = 0;
                while (j < temp.size() && ((Integer) temp.elementAt(j)).intValue() < ((Integer) secretBytes
                        .elementAt(i)).intValue()) {
                    j++;
                }
                temp.insertElementAt((Integer) secretBytes.elementAt(i), j);
            }
        }
        return temp;
    }

    private String readSharedSecret(Vector secretBytes, InputStream is) throws IOException {
        int j = 0;
        int b = 0;
        // The first byte decides the layout: a value up to 32 is the secret length and data starts
        // at the next byte, while a larger value is treated as the first data byte and a 32-byte
        // buffer is used.
        int sharedSecretLen = is.read();
        byte[] sharedSecret;

        if (sharedSecretLen <= 32) {
            sharedSecret = new byte[sharedSecretLen];
            b = is.read();
        } else {
            sharedSecret = new byte[32];
            b = sharedSecretLen;
        }

        Integer index = new Integer(0);
        // index counts data bytes from 0, and a byte is copied only when its index is one of the
        // computed positions. Reading stops at end of stream or once j reaches the length; entries
        // not reached stay zero.
        while (b > -1 && j < sharedSecretLen) { // read
            if (secretBytes.contains(index)) {
                sharedSecret[j] = (byte) b;
                j++;
            }
            b = is.read();
            index = new Integer(index.intValue() + 1);
        }

        if (is != null) {
            is.close();
        }

        // A full 32-byte secret encodes to 44 characters ending in one '=', with no line break
        // because breaks come only after 54 bytes.
        return Base64.encodeToString(sharedSecret, 0, sharedSecret.length);
    }
}
