/*
 * Fetches a credential from a separate Android service over IPC, trying a first client id and
 * falling back to a second. determineCredentials only starts binding; the platform later calls
 * onServiceConnected, which converts each id (strip dashes, then hex-decode), queries the service,
 * stores a successful credential Base64-encoded, unbinds and reports to the status callback.
 * getCredential and usesFirstClientId just return fields set by that callback, so they yield null
 * and false until it has run. Constructing an instance also registers it as the one returned by
 * AbstractCredentialManager.getCredentialManager, through the implicit superclass constructor.
 */
package com.sonyericsson.mobile.hal.credential;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.sonyericsson.credentialmanagerservice.CredentialManagerServiceTypes;
import com.sonyericsson.credentialmanagerservice.ICredentialManagerIpcService;
import com.sonyericsson.mobile.net.Base64;

import java.io.UnsupportedEncodingException;

/**
 * The Manager class for providing credentials that
 * are needed for Sony Ericsson unique/vendor specific features such as payment etc.
 */
public class AndroidCredentialManager extends AbstractCredentialManager implements ServiceConnection {
    //Result codes
    public static final int REQUEST_INITIATED = 98403;
    /**
     * These two codes replace the service's result when an exception interrupts the lookup, and
     * are what the status callback receives in that case.
     */
    public static final int GENERAL_EXCEPTION_WHEN_TRYING_TO_CONNECT = 98405;
    public static final int REMOTE_EXCEPTION_WHEN_TRYING_TO_CONNECT = 98404;
    
    private final String LOG_TAG = "AndroidCredentialManager";
    private Context context;
    /**
     * Set when the service connects and cleared on disconnect; it is only valid inside
     * onServiceConnected, which unbinds before returning.
     */
    ICredentialManagerIpcService credMgrService = null;
    private String firstClientId;
    private String secondClientId;
    /**
     * Holds the Base64 form of the credential; stays null if both lookups fail or the encoding
     * step fails.
     */
    private String myCredential = null;
    private AndroidCredentialManagerStatus appMan;
    /**
     * Remains false when neither id succeeds, so the callback cannot tell a second-id success from
     * a failure without the result code.
     */
    private boolean usesFirstClientId = false;
    /**
     * Static, so one lookup of the interface class is shared by every instance.
     */
    static Class credentialServiceClass;
    
    /**
     * Creates the credential manager.
     * @param context the context needed to connect to the service.
     */  
    public AndroidCredentialManager(Context context, String firstClientId, String secondClientId, AndroidCredentialManagerStatus appMan) {
        this.context = context;
        this.firstClientId = firstClientId;
        this.secondClientId = secondClientId;
        this.appMan = appMan;
    }

    /**
     * This method connects to the credential manager
     * @param className which class to use to connect
     * @return <code>true</code> if binding to the credential manager succeeded,
     * <code>false</code> if not.
     */
    public boolean determineCredentials(String className)  {
        Log.i(LOG_TAG, "Credential manager connection start.");
        
        // The service interface class is looked up once and cached.
        Class credentialServiceClass1 = credentialServiceClass == null ? 
                (credentialServiceClass 
                 = loadClass("com.sonyericsson.credentialmanagerservice.ICredentialManagerIpcService")) : credentialServiceClass;
        
        // The interface's class name doubles as the intent action that identifies the service to
        // bind.
        String credentialServiceName = credentialServiceClass1.getName();
        
        Intent i = new Intent(credentialServiceName);
        String packageName = context.getApplicationInfo().packageName;
        // Tells the service who is calling, e.g. package "com.example.app" and className "Main"
        // give "com.example.app.Main".
        i.putExtra("callingClass", new StringBuffer().append(packageName).append(".")
                   .append(className).toString());
        i.putExtra("callingPackage", packageName);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        boolean b = context.bindService(i, this, Context.BIND_AUTO_CREATE);  
        // A true result only means binding was started; the credential arrives later,
        // asynchronously, in onServiceConnected.
        boolean result;
        if (b) {
            result = true;
        } else {
            Log.i(LOG_TAG, "Cannot bind to server.");
            result = false;
        }
        return result;
    }
    
    /**
     * Turns the checked ClassNotFoundException into an Error, so a missing interface class escapes
     * determineCredentials rather than returning false.
     */
    static Class loadClass(String s) {
        try {
          return Class.forName(s);
        } catch(ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
    }
  
    /**
     * This method is called upon connection to the service - does the actual work
     * @param className the name of the bound service
     * @param service the handle to the connection (needed to close the connection)
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        credMgrService = ICredentialManagerIpcService.Stub.asInterface(service);
        int result = 0;
        // Receives the credential from the service.
        String[] credArr = new String[1];
        try {
            Log.d(LOG_TAG, "Trying to get credential for first credential id.");
            // Dashes must go before hex decoding so characters pair correctly: "41-42" becomes
            // "4142", then bytes 0x41 and 0x42, i.e. "AB".
            String fixedClientId = firstClientId;
            fixedClientId = replaceSign(fixedClientId);
            fixedClientId = fixClientId(fixedClientId);
            // credArr is an out-parameter; the service writes the credential into its single slot.
            result = credMgrService.getCredential(fixedClientId, credArr);
            if (result == CredentialManagerServiceTypes.RESULT_OK) {
                usesFirstClientId = true;
                setMyCredential(credArr[0]);
            } else {
                Log.w(LOG_TAG, new StringBuffer().append("Error getting first credential, result=").append(result)
                      .toString());
                Log.i(LOG_TAG, "First credential id not found. Trying with second credential id.");
                fixedClientId = secondClientId;
                fixedClientId = replaceSign(fixedClientId);
                fixedClientId = fixClientId(fixedClientId);
                result = credMgrService.getCredential(fixedClientId, credArr);
                if (result == CredentialManagerServiceTypes.RESULT_OK) {
                    usesFirstClientId = false;
                    setMyCredential(credArr[0]);
                } else {
                    Log.w(LOG_TAG, new StringBuffer().append("Error getting second credential, result=").append(result)
                          .toString());
                }
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, new StringBuffer().append("Error calling credential service. ").append(e.getMessage())
                  .toString());
            result = REMOTE_EXCEPTION_WHEN_TRYING_TO_CONNECT;
        } catch (Exception e) {
            Log.e(LOG_TAG, new StringBuffer().append("Error calling credential service. ").append(e.getMessage())
                  .toString());
            e.printStackTrace();
            result = GENERAL_EXCEPTION_WHEN_TRYING_TO_CONNECT;
        }        
        
        // Reached after every outcome because all exceptions are caught above, so the binding
        // never outlives one exchange.
        context.unbindService(this);
        // Without a callback the result is only logged and the caller gets no notification.
        if (appMan != null) {
            // Notifies the app about the credential status.
            appMan.setCredentialStatus(usesFirstClientId, result);
            Log.i(LOG_TAG, new StringBuffer().append("Credential manager service negotiation done. Result : ").append(result)
                  .toString());
        } else {
            Log.e(LOG_TAG, new StringBuffer().append("Credential manager service negotiation result :").append(result).append(" - yet we have no application manager!") 
                  .toString());            
        }        
    }
    
    /**
     * ISO-8859-1 maps each char up to 0xFF to exactly one byte, so the bytes match the characters
     * the service returned; on failure myCredential keeps its previous value.
     */
    private void setMyCredential(String credential) {
        try {
            // Transforming the string to a byte[]...
            byte[] bytes = credential.getBytes("ISO-8859-1");
            // ...and then to a base64 encoded string.
            myCredential = Base64.encodeToString(bytes, 0, bytes.length);
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, new StringBuffer().append("Encoding not available. ").append(e.getMessage()).toString());
        }
    }
    
    private String fixClientId(String clientId) {
        String fixedClientId = null;
        // Each pair of hex digits becomes one byte; an odd trailing digit is dropped, and a
        // non-hex pair throws NumberFormatException, which onServiceConnected reports as a general
        // exception.
        byte[] clientIdBytes = new byte[clientId.length() / 2];
        for (int i = 0; i < clientId.length() - 1; i = i + 2) {
            Character c1 = new Character(clientId.charAt(i));
            Character c2 = new Character(clientId.charAt(i + 1));
            StringBuffer sb = new StringBuffer();
            sb.append(c1);
            sb.append(c2);
            
            Integer i1 = Integer.valueOf(sb.toString(), 16);
            // byteValue wraps values above 0x7F, e.g. "FF" becomes -1, which ISO-8859-1 turns back
            // into char 0xFF.
            clientIdBytes[i / 2] = i1.byteValue();
        }
        try {
            // Returns null if the encoding is unavailable, which then reaches the service call as
            // the client id.
            fixedClientId = new String(clientIdBytes, "ISO-8859-1");
        } catch (UnsupportedEncodingException uee) {
            Log.e(LOG_TAG, new StringBuffer().append("Encoding not available. ").append(uee.getMessage()).toString());            
        }
        return fixedClientId;
    }
    
    /**
     * Removes every '-' and keeps all other characters in order; an id without dashes comes back
     * unchanged.
     */
    private String replaceSign(String clientId) {
        StringBuffer strBuffer = new StringBuffer(clientId); 
        StringBuffer clientIdStringBuffer = new StringBuffer();  
        
        for (int i = 0; i < strBuffer.length(); i++) {
            if (strBuffer.charAt(i) != '-') {
                clientIdStringBuffer.append(strBuffer.charAt(i)); 
            } 
        }
        clientId = clientIdStringBuffer.toString();
        return clientId;
    }
    
    /**{@inheritDoc}*/
    public void onServiceDisconnected(ComponentName className) {
        // Clears only the handle; the stored credential and flag survive a disconnect.
        credMgrService = null;
    }

    /**{@inheritDoc} **/
    public String getCredential() {
        return myCredential;
    }

    /**{@inheritDoc} **/
    public boolean usesFirstClientId() {
        return usesFirstClientId;
    }
    
}
