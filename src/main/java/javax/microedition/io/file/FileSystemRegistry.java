package javax.microedition.io.file;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Lists the file system roots, the two that {@link FileConnectionJ2SE} creates.
 */
public class FileSystemRegistry {

    /**
     * @return the root names, phone memory first, then the memory card
     */
    public static Enumeration listRoots() {
        Vector vRoots = new Vector();
        vRoots.addElement("PhoneMemory/");
        vRoots.addElement("MemoryCard/");
        return vRoots.elements();
    }
}
