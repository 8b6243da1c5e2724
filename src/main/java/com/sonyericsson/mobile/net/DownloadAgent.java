package com.sonyericsson.mobile.net;

import com.sonyericsson.mobile.logging.Log;
import com.sonyericsson.mobile.utils.FileEngine;
import com.sonyericsson.mobile.utils.GenericDeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Downloads into a ".part" file and renames it to the target name once all of it is read; an
 * existing ".part" file makes writing continue from its size.
 */
public class DownloadAgent extends FileEngine {

	/**
	* Engine name.
	*/
	public static final String ENGINE_NAME = "DownloadAgent";
	
	/**
	 * Hidden folder name.
	 */
	public static final String FOLDER_HIDDEN = "D.L.A/";
	
	/**
	 * The part-file extension.
	 */
	public static final String EXTENSION_PART = ".part";

	/**
	 * MIDlet suite name.
	 */
	private static String aMIDletSuiteName = null;

	/**
	 * The file being written during download.
	 */
	private FileConnection aDestinationFileConnection;

	/**
	 * Flag which indicates whether a download has been cancelled or not.
	 */
	private boolean aIsDownloadCancelled = false;

	/**
	 * Flag indicating that an old file should be overwritten.
	 */
	private boolean aForceOverwrite = false;

	/**
	 * Output stream for writing the file in doProcess.
	 */
	private OutputStream aOutputStream;

	/**
	 * URL of the downloaded file.
	 */
	private String aDestinationURL;

    /**
     * Constructor.
     *
     */
    public DownloadAgent() {
        super(ENGINE_NAME);
    }

    /**
     * Method for closing the engine.
     */
    protected void doClose() {
    	// Each close is tried separately, so a failure closing the stream still lets the file
    	// connection close.
    	super.doClose();

    	try {
			if(aOutputStream != null) {
				aOutputStream.close();
				aOutputStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			if(aDestinationFileConnection != null) {
				aDestinationFileConnection.close();
				aDestinationFileConnection = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    /**
     * Method for performing the connect action.
     */
    protected void doConnect() {
    	// A cancelled download skips connecting and goes to STATE_CLOSE.
    	if (aIsDownloadCancelled) {
    		switchState(STATE_CLOSE);
            return;
    	}

    	super.doConnect();
    }

    /**
     * Method for performing the process action.
     */
    protected void doProcess() {
    	long vOffset = getOffset();
    	// E.g. size 10000 with 4000 bytes already in the part file leaves 6000 to process. A 206
    	// reply's size is already that of the rest.
    	setNumberOfBytesToProcess(getServerResponseCode() == HttpConnection.HTTP_PARTIAL
    			? getSize() : getSize() - vOffset);

    	byte[] buf = new byte[1024];

        int vByteCount = -1;

        InputStream in = getInputStream();
        try {
			vByteCount = in.read(buf);
			// A read of 0 or -1, or a cancel request, ends the loop.
			while (vByteCount > 0 && !aIsDownloadCancelled) {
				aOutputStream.write(buf, 0, vByteCount);
				vOffset += vByteCount;
				// The offset is stored after every chunk so it always matches the bytes written.
				setOffset(vOffset);
				setNumberOfProcessedBytes(getNumberOfProcessedBytes()+vByteCount);

				vByteCount = in.read(buf);
			}
			aOutputStream.close();
			// Nulled so doClose does not close it again.
			aOutputStream = null;

			// A cancelled or short download keeps its ".part" file, so a later download resumes it.
			if (!aIsDownloadCancelled && isComplete()) {
				Log.log("   renaming .part file to " + getFilename());

				aDestinationFileConnection.rename(getFilename());

				// Read after the rename so the URL names the final file.
				aDestinationURL = aDestinationFileConnection.getURL();
			} else if (!aIsDownloadCancelled) {
				setErrorMessage("Downloading failed: " + getNumberOfProcessedBytes() + " of "
						+ getNumberOfBytesToProcess() + " bytes received");
			}
			aDestinationFileConnection.close();
			aDestinationFileConnection = null;

		} catch (IOException e) {
			e.printStackTrace();
			setErrorMessage("Downloading failed: " + e.getMessage());
		} finally {
			// Every outcome, including failure, ends in STATE_CLOSE; failures show only through the
			// error message.
			switchState(STATE_CLOSE);
		}

    }

    /**
     * Method for performing the open action.
     */
    protected void doOpen() {
		if (aIsDownloadCancelled) {
        	switchState(STATE_CLOSE);
            return;
        } else {
			try {
				Log.log("   opening file for writing: " + aDestinationFileConnection.getURL());
				// Opening at the offset writes after bytes already in the part file, or from 0 for
				// a new one.
				aOutputStream = aDestinationFileConnection.openOutputStream(getOffset());

	            if (!aIsDownloadCancelled) {
	                switchState(STATE_PROCESS);
	            } else {
	                switchState(STATE_CLOSE);
	            }
	        } catch (IOException e) {
	        	Log.log(e.getMessage(), Log.WARNING);
	            setErrorMessage("Failed to open destination file.");
	        	switchState(STATE_CLOSE);
	        }
        }
	}

    /**
     * Method for performing the range action.
     */
    protected void doRange() {
    	// An existing target file ends the download with HTTP_OK unless overwriting is forced;
    	// otherwise the ".part" file is created, or its size becomes the offset.
    	boolean vExists;
    	String vFilename = getFilename();

    	try {

			aDestinationFileConnection = getFile(vFilename);
			vExists = aDestinationFileConnection.exists();

			//Check if the full-sized file exists
			if (vExists) {
				//Exists
				//If we are forcing so, delete the file

				if (aForceOverwrite) {
					//The connection stays open and is closed below.
					aDestinationFileConnection.delete();
					vExists = false;

				} else {
					Log.log(vFilename + " exists locally.");
					// Reports HTTP_OK for the local copy and records its URL.
					setServerResponseCode(HttpConnection.HTTP_OK);
					aDestinationURL = aDestinationFileConnection.getURL();

					aDestinationFileConnection.close();
					aDestinationFileConnection = null;

					switchState(STATE_CLOSE);
					return;
				}
			}

			if (!vExists) {
				//Either the file didn't exist or we have forced overwriting
				//of the existing file. So we work here.

				aDestinationFileConnection.close();
				// Same suffix as EXTENSION_PART.
				String vFilepartname = vFilename + ".part";
				aDestinationFileConnection = getFile(vFilepartname);

				if (!aDestinationFileConnection.exists()) {
					aDestinationFileConnection.create();
		        }
				else {
					// resume after the bytes already in the part file
					setOffset(aDestinationFileConnection.fileSize());
				}

				Log.log("  Range: " + aDestinationFileConnection.getName() + " offset " + getOffset());

				switchState(STATE_CONNECT);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			setErrorMessage("Failed to create destination file: " + vFilename + EXTENSION_PART + '(' + e.getMessage() + ')');
			switchState(STATE_CLOSE);
		}
    }




 /**
     * Method for checking if a certain file in the local file system exists.
     *
     * @param pFilename the file to search for.
     * @return true if the file exists in local file system, false otherwise.
     */
    public static boolean fileByNameExists(final String pFilename) {
    	boolean vExists = false;
    	try {
			// Returns false on an I/O error as well as when the file is absent; getFile may create
			// folders on the way.
			FileConnection vFileConnection = getFile(pFilename);
			vExists = vFileConnection.exists();
			vFileConnection.close();
		} catch (IOException pException) {
			Log.log(pException.getMessage(), Log.WARNING);
		}
    	return vExists;
    }

	/**
	 * Opens pFilename read-write under the application root, in a subfolder named after the MIDlet
	 * suite when one is set, creating missing folders. The caller must close the returned
	 * connection.
	 */
	public static FileConnection getFile(String pFilename)
	throws IOException{
		try {
			String folder = GenericDeviceUtils.getApplicationsRoot();
			
			FileConnection vFileConnection = (FileConnection) Connector.open(folder);
			
			synchronized (folder) {
				if (!vFileConnection.exists())
				{
					Log.log("Creating folder: " + folder);
					vFileConnection.mkdir();
				}
			}
	
			// The folder connection is closed before the file is opened.
			vFileConnection.close();
			
			if (aMIDletSuiteName != null){
				folder = folder+aMIDletSuiteName+"/";
				
				vFileConnection = (FileConnection) Connector.open(folder);
				synchronized (folder) {
					if (!vFileConnection.exists())
					{
						Log.log("Creating folder: " + folder);
						vFileConnection.mkdir();
					}
				}
				vFileConnection.close();
			}
			
			vFileConnection = (FileConnection) Connector.open(folder+pFilename, Connector.READ_WRITE);
			
			return vFileConnection;
		}
		catch(IOException pEx) {
			pEx.printStackTrace();
			throw pEx;
		}

	}


	/**
	 * Unlike getFile, this skips the suite subfolder and creates nothing.
	 */
	public static String getFileURL(String pFilename) {
		return GenericDeviceUtils.getApplicationsRoot() + pFilename;
	}

	public String getFileURL() {
		return aDestinationURL;
	}

	public boolean isComplete() {
		// Also true before any download, when both counts are 0.
		return getNumberOfBytesToProcess() == getNumberOfProcessedBytes();
	}

	public static boolean deleteFile(String pFilename) {
		// Returns true also when the file did not exist; false only on an I/O error.
		boolean vIsDeleted = true;
		try {
			FileConnection vFileConnection = getFile(pFilename);
			if (vFileConnection.exists()) {
				Log.log("File exists, deleting");
				vFileConnection.delete();
			}
			vFileConnection.close();

		} catch (IOException pException) {
			Log.log(pException.getMessage(), Log.WARNING);
			vIsDeleted = false;
		}
		return vIsDeleted;
	}

	/**
	 * Clears progress and the cancel flag for reuse; the overwrite flag is kept.
	 */
	public void reset() {
		aDestinationURL = null;
		setOffset(0);
		setNumberOfBytesToProcess(0);
		setNumberOfProcessedBytes(0);
		aIsDownloadCancelled = false;
	}

	public final boolean isCancelling() {
		// True only while a cancel is requested and the engine still runs.
		return aIsDownloadCancelled && isRunning();
	}

	public final boolean isDownloadCancelled() {
		return aIsDownloadCancelled;
	}

	public final void setDownloadCancelled(boolean pIsDownloadCancelled) {
		aIsDownloadCancelled = pIsDownloadCancelled;
	}

	public final void setForceOverwrite(boolean pForceOverwrite) {
		aForceOverwrite = pForceOverwrite;
	}

	/**
	 * Static, so it applies to every agent; later getFile calls use the new subfolder.
	 */
	public static void setMIDletSuiteName(String pMIDletSuiteName) {
		DownloadAgent.aMIDletSuiteName = pMIDletSuiteName;
	}

	public final void setFileURL(String pFileURL) {
		aDestinationURL = pFileURL;
	}

}
