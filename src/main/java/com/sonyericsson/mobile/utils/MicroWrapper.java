package com.sonyericsson.mobile.utils;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * This wrapper is intended to contain methods only used by microemulators.
 */
public class MicroWrapper {

    /**
     * System property to put in microemulator's jad or jar for integration test runs.
     */
    public static final String PROPERTY_INTEGRATION_TEST_RUN = "integration.test.run";
    
    /**
     * Removes all roots.
     */
    public static void removeAll() {
        // Deletes every listed root. A failure on one root is printed and the loop goes on to the
        // next.
        Enumeration e = FileSystemRegistry.listRoots();
        while(e.hasMoreElements()) {
            FileConnection vFC = null;
            try{
                vFC = (FileConnection)Connector.open("file:///" + e.nextElement() );
                System.out.println( "Removing " + vFC.getURL() );
                
                vFC.delete();
                
            } catch(IOException e1 ){
                e1.printStackTrace();
                
            } finally {
                // Each connection is closed even after a failed delete. Errors from close are
                // ignored.
                try {
                    if (vFC != null) {
                        vFC.close();
                    }
                } catch (IOException ex) {
                }
            }
        }

        try {
            // A failure opening the bare file root is only printed.
            Connector.open("file:///").close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
    
}
