package javax.microedition.io.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

/**
 * Implementation of FileConnection on mobile emulated with a SE.
 * <h3>Root directories</h3>
 * Contstructor creates two directories on the host system to simulate the root directories of JSR-75:
 * <ul>
 * <li><i>user.home</i> + "/.micro-wrapper/PhoneMemory"</li>
 * <li><i>user.home</i> + "/.micro-wrapper/MemoryCard"</li>
 * </ul>
 *
 */
public class FileConnectionJ2SE implements FileConnection {

    private File aFile;

    private String aURL;

    // The mode the connection was opened with (Connector.[READ|WRITE|READ_WRITE])
    private int aMode;

    // These are created in the getter methods and stored so we only need them
    // to create once
    private DataInputStream aDis = null;

    private DataOutputStream aDos = null;

    public FileConnectionJ2SE(String pName, int pMode) throws IOException {
        aURL = pName;
        aMode = pMode;
        String vPathToDir = System.getProperty("user.home") + File.separator + ".micro-wrapper";
        File vRootsHome = new File(vPathToDir);
        // mkdirs also creates missing parents, so the two roots below can be made with plain
        // mkdir.
        if (!vRootsHome.exists())
            vRootsHome.mkdirs();
        // Create rootDirs at first use.
        File vRootFolder1 = new File(vRootsHome, "PhoneMemory");
        if (!vRootFolder1.exists())
            vRootFolder1.mkdir();
        File vRootFolder2 = new File(vRootsHome, "MemoryCard");
        if (!vRootFolder2.exists())
            vRootFolder2.mkdir();
        // Construct the File object to manipulate.
        aFile = new File(vRootsHome, pName.substring("file:///".length()));
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#availableSize()
     */
    public long availableSize() throws SecurityException, IllegalModeException, ConnectionClosedException {
        // Free space is not reported
        return 0;
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#canRead()
     */
    public boolean canRead() throws SecurityException, IllegalModeException, ConnectionClosedException {
        return aFile.canRead();
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#create()
     */
    public void create() throws IOException, SecurityException, IllegalModeException, ConnectionClosedException {
        if (!aFile.createNewFile())
            throw new IOException("File could not be created: " + aFile.getName());
    }

    /**
     * Helper method which deletes recursively a file or directory.
     * @param f The directory or file to delete. If f is a directory all of its
     * contents will be recursively deleted.
     */
    public static void delete(File f) {
        if (f.exists()) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                // listFiles returns null when the directory cannot be listed; the guard then skips
                // the children.
                for (int i = 0; files != null && i < files.length; i++)
                    delete(files[i]);
            }
            // Runs after the children are removed, because a non-empty directory cannot be
            // deleted.
            f.delete();
        }
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#delete()
     */
    public void delete() throws SecurityException, IllegalModeException, ConnectionClosedException, IOException {
        delete(aFile);
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#directorySize(boolean)
     */
    public long directorySize(boolean pIncludeSubDirs) throws IOException {
        if (!aFile.isDirectory())
            throw new IOException("Method directorySize() invoked on file. ");
        if (pIncludeSubDirs)
            return getDirSizeInclSubDirs(aFile);
        else
            return getDirSizeFilesOnly(aFile);
    }

    private long getDirSizeFilesOnly(File pDir) {
        long vSize = 0;
        File[] subFiles = pDir.listFiles();
        // Counts only direct regular files; subdirectories and their contents add nothing.
        for (int i = 0; i < subFiles.length; i++)
            if (subFiles[i].isFile())
                vSize += subFiles[i].length();
        return vSize;
    }

    private long getDirSizeInclSubDirs(File pDir) {
        long vSize = 0;
        // Recursion ends at regular files; directories add the sizes of everything below them.
        if (pDir.isFile()) {
            vSize = pDir.length();
        } else {
            File[] vSubFiles = pDir.listFiles();
            for (int i = 0; i < vSubFiles.length; i++)
                if (vSubFiles[i].isFile())
                    vSize += vSubFiles[i].length();
                else
                    vSize += getDirSizeInclSubDirs(vSubFiles[i]);
        }
        return vSize;
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#exists()
     */
    public boolean exists() throws SecurityException, IllegalModeException, ConnectionClosedException {
        return aFile.exists();
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#fileSize()
     */
    public long fileSize() throws SecurityException, IllegalModeException, ConnectionClosedException {
        // -1 tells callers the file does not exist, since a length of 0 is a valid size.
        return (aFile.exists() ? aFile.length() : -1);
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#getName()
     */
    public String getName() {
        return aFile.getName();
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#getURL()
     */
    public String getURL() {
        return aURL;
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#isDirectory()
     */
    public boolean isDirectory() throws SecurityException, IllegalModeException, ConnectionClosedException {
        return aFile.isDirectory();
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#lastModified()
     */
    public long lastModified() {
        return aFile.lastModified();
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#list()
     */
    public Enumeration list() throws IOException, IllegalModeException, ConnectionClosedException {
        if (!aFile.isDirectory() || !aFile.exists()) {
            throw new IOException();
        }
        File[] vFilesAndDirs = aFile.listFiles();
        Vector vVector = new Vector(vFilesAndDirs.length);
        for (int i = 0; i < vFilesAndDirs.length; i++) {
            // Directory names get a trailing '/', so callers can tell them apart and pass them
            // back to setFileConnection as-is.
            if (vFilesAndDirs[i].isDirectory())
                vVector.addElement(vFilesAndDirs[i].getName() + '/');
            else
                vVector.addElement(vFilesAndDirs[i].getName());
        }
        return vVector.elements();
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#mkdir()
     */
    public void mkdir() throws SecurityException, IllegalModeException, ConnectionClosedException {
        aFile.mkdir();
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#openDataInputStream()
     */
    public DataInputStream openDataInputStream() throws IOException {
        // This is a bit test, so a READ_WRITE mode passes both the read and write checks.
        if ((aMode & Connector.READ) == 0) {
            throw new IOException("Not opened with READ");
        }
        // The stream is opened once and cached; later calls return the same stream at its current
        // position.
        if (aDis == null) {
            System.err.println("Opening real file " + aFile.getAbsolutePath());
            FileInputStream vFis = new FileInputStream(aFile);
            aDis = new DataInputStream(vFis);
        }
        return aDis;
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#openInputStream()
     */
    public InputStream openInputStream() throws IOException {
        return openDataInputStream();
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#openDataOutputStream()
     */
    public DataOutputStream openDataOutputStream() throws IOException {
        if ((aMode & Connector.WRITE) == 0) {
            throw new IOException("Not opened with WRITE");
        }
        if (aDos == null) {
            // Opens without append, so any existing content of the file is discarded.
            FileOutputStream vFos = new FileOutputStream(aFile);
            aDos = new DataOutputStream(vFos);
        }
        return aDos;
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#openOutputStream()
     */
    public OutputStream openOutputStream() throws SecurityException, IllegalModeException, IOException {
        return openDataOutputStream();
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#openOutputStream(long)
     */
    public OutputStream openOutputStream(long pByteOffset) throws SecurityException, IllegalModeException,
            IOException, IllegalArgumentException {
        DataOutputStream stream;
        // Appends only when the offset equals the current length. A smaller offset writes from that
        // position without truncating; a larger one returns the shared stream from openDataOutputStream.
        if (aFile.length() == pByteOffset) {
            // we are at the end of the file
            stream = new DataOutputStream(new FileOutputStream(aFile, true));
            // Cached so that close() also closes the appending stream.
            aDos = stream;
        } else if (pByteOffset < aFile.length()) {
            stream = new DataOutputStream(Channels.newOutputStream(
                    new RandomAccessFile(aFile, "rw").getChannel().position(pByteOffset)));
            aDos = stream;
        } else {
            stream = openDataOutputStream();
        }
        return stream;
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#rename(java.lang.String)
     */
    public void rename(String pNewName) throws IOException, IllegalModeException, ConnectionClosedException,
            IllegalArgumentException, NullPointerException {
        File vParent = aFile.getParentFile();
        File vNew = new File(vParent, pNewName);
        // URL and file change only when the rename succeeds; a failed rename leaves both as they
        // were and throws IOException.
        if (aFile.renameTo(vNew)) {
            aURL = getParentURL(aURL) + pNewName;
            aFile = vNew;
        } else {
            throw new IOException("Rename failed: " + pNewName);
        }
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.file.FileConnection#setFileConnection(java.lang.String)
     */
    public void setFileConnection(String fileName) throws IOException {
        if ("..".equals(fileName)) {
            File vFile = aFile.getParentFile();
            if (aFile.isDirectory())
                aURL = getParentURL(aURL);
            aFile = vFile;
        } else {
            File vFile = new File(aFile, fileName);
            aFile = vFile;
            aURL = aURL + fileName;
        }
    }

    /* (non-Javadoc)
     * @see javax.microedition.io.Connection#close()
     */
    public void close() throws IOException {
        // After close, methods that use aFile throw NullPointerException.
        aFile = null;
        if (aDis != null) {
            aDis.close();
            aDis = null;
        }
        if (aDos != null) {
            aDos.close();
            aDos = null;
        }
    }

    protected static String getParentURL(String pURL) {
        return pURL.substring(0, pURL.substring(0, pURL.length() - 1).lastIndexOf('/') + 1);
    }
}
