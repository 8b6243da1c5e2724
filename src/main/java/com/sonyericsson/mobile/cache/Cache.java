package com.sonyericsson.mobile.cache;

import com.sonyericsson.mobile.logging.Log;
import com.sonyericsson.mobile.utils.Lock;
import com.sonyericsson.mobile.utils.StreamBridge;
import com.sonyericsson.mobile.utils.StringTokenizer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * A simple cache implementation for storing cache entries.
 * 
 */
public class Cache {

    private String          fileSystemRoot       = null;
    private String          fileSystemSeparator  = "/";
    private String          registryFileName     = "cacheregistry.txt";
    private Lock            lock                 = null;
    private String          root                 = null;
    /**
     * Maps each key to its CacheEntry. entriesList below holds the same entries.
     */
    private Hashtable       entriesMap           = null;
    private Vector          entriesList          = null;
    /**
     * This is the next number handed out as an entry file name.
     */
    private int             fileNameCounter      = 0;
	
	/**
	 * Creates a cache instance
	 * @param root The name of the cache root
	 */
    public Cache(String root) {
	    // The default constructor prefers the private directory when the platform provides one.
	    setFileSystemRoot(true);
        createCache(root);
    }
    
    /**
     * Creates a cache instance
     * @param root The name of the cache root
     * @param priv True to use the private directory if available
     */
    public Cache(String root, boolean priv) {
        setFileSystemRoot(priv);
        createCache(root);
    }
    
	private void createCache(String root) {
		lock = new Lock();
		// The root check runs after the lock is created but before any file access.
		if(root==null || root.equals(""))
			throw new IllegalArgumentException("Cache root may not be null or empty");
		// This is the full path without the URL scheme. For example, root "img" under "c:/other"
		// gives "c:/other/img".
		this.root = fileSystemRoot + fileSystemSeparator + root;
		FileConnection fileConnection = null;
        InputStream is = null;
		try {
			// STEP 1: Create cache folder
			fileConnection = (FileConnection)Connector.open("file:///" + this.root + fileSystemSeparator);
			if(!fileConnection.exists()) {
				fileConnection.mkdir();
			}
		} catch (IOException e) {
			Log.log("Error when creating cache folder");
		} finally {
			try {fileConnection.close();} catch(Exception e) {e.printStackTrace();}
		}
		// Instance lists
		entriesMap = new Hashtable();
		entriesList = new Vector();
		try {
			// STEP 2: Open registry
			fileConnection = (FileConnection)Connector.open("file:///" + this.root + fileSystemSeparator + registryFileName);
			if(!fileConnection.exists()) {
				Log.log("Cache registry does not exist", Log.ERROR);
				// The finally block still closes the connection; the cache starts empty.
				return;
			}
			is = fileConnection.openInputStream();
			final int length = (int)fileConnection.fileSize();
    		byte[] b = new byte[length];
    		int bytesRead = 0;
    		int c = 0;
    		// Read the stream a chunked manner
            while (true) {
            	c = is.read(b, bytesRead, length - bytesRead);
                // The byte count is updated inside the test. The loop stops at end of stream or
                // once the buffer of fileSize() bytes is full.
                if (c == -1 || (bytesRead = bytesRead + c) >= length) 
                	break;
            }
    		// An empty registry file leaves both collections empty and the counter at 0.
    		if(bytesRead>0) {
	    		String temp = new String(b);
	    		StringTokenizer items = new StringTokenizer(temp, "\n");
	    		// On the first row in the file there is the file name count integer
	    		fileNameCounter = Integer.parseInt(items.nextToken());
	    		while(items.hasMoreTokens()) {
	    			CacheEntry entry = new CacheEntry(this, items.nextToken());
	    			entriesMap.put(entry.getKey(), entry);
	    			int pos = 0;
	    			// Keeps entriesList ordered newest first by created time. An entry with an
	    			// equal time goes after the existing ones. Example: times 5, 9, 7 load as 9,
	    			// 7, 5.
	    			while(pos < entriesList.size() && entry != null) {
	    				CacheEntry current = (CacheEntry)entriesList.elementAt(pos);
	    				if(current.getCreated().getTime() < entry.getCreated().getTime()) {
		    				entriesList.insertElementAt(entry, pos);
		    				entry = null;
	    				} else {
		    				pos++;
	    				}
	    			}
	    			if(entry!=null)
	    				entriesList.addElement(entry);
	    		}
    		}
        } catch (IOException e1) {
            Log.log("Error when opening file in cache: " + e1.getMessage(), Log.ERROR);
        } finally {
        	try {
				if(is!=null) is.close();
				if(fileConnection!=null) fileConnection.close();
			} catch(Exception e) {e.printStackTrace();}
        }
	}

    private void setFileSystemRoot(boolean priv){
       
        //get private dir
        String privRoot = System.getProperty("fileconn.dir.private");
 
        // A platform string containing "JAVASDK" uses "root1" as the file system root.
        String platform = System.getProperty("microedition.platform");
        if(platform != null && platform.indexOf("JAVASDK") != -1){
            fileSystemRoot = "root1";
        } else if (priv && privRoot != null){        
            //strip of file URL part
            if (privRoot.startsWith("file:///")){              
                privRoot = privRoot.substring(8);               
            }
            fileSystemRoot = privRoot;
        } else {
            // This is used when a private directory is not asked for or the property is absent.
            fileSystemRoot = "c:/other";
        }
    }
    
	/**
	 * Returns the lock instance used by this cache
	 * @return The Lock instance
	 */
	public final Lock getLock() {
		return lock;
	}
	
	private String createFileName() {
		// File names are the decimal counter values "0", "1", and so on. The counter is saved in
		// the registry so names are not reused after a reload.
		return "" + (fileNameCounter++);
	}

	/**
	 * Creates a cache entry
	 * @param key the cache key
	 * @return The created cache entry
	 */
	public CacheEntry createEntry(String key) {
    	lock.lock();
		CacheEntry ce = (CacheEntry)entriesMap.get(key);
		// An existing key returns its entry unchanged. A new entry is only added in memory; the
		// registry is rewritten on the next entryChanged call.
		if(ce==null) {
			ce = new CacheEntry(this);
			ce.setKey(key);
			ce.setCreated(new Date(System.currentTimeMillis()));
			ce.setLocation(createFileName());
			entriesMap.put(key, ce);
			entriesList.addElement(ce);
		}
		lock.unlock();
		return ce;
	}
	
	/**
	 * Gets a specific cache entry.
	 * @param key the cache key
	 * @return the requested cache entry or null if the entry does not exist
	 */
	public CacheEntry getEntry(String key) {
    	lock.lock();
		CacheEntry ce = (CacheEntry)entriesMap.get(key);
    	lock.unlock();
		return ce;
	}
	
	/**
	 * Removes a specific cache entry.
	 * @param key the cache key
	 */
	public void removeEntry(String key) {
    	lock.lock();
		CacheEntry ce = (CacheEntry)entriesMap.get(key);
		// The lock is taken again inside the entry overload while this caller already holds it.
		removeEntry(ce);
    	lock.unlock();
	}
	
	/**
	 * Removes a specific cache entry.
	 * @param e the cache entry
	 */
	public void removeEntry(CacheEntry e) {
    	lock.lock();
		FileConnection fileConnection = null;
		if(e != null) {
			try {
				fileConnection = (FileConnection)Connector.open("file:///" + root + fileSystemSeparator + e.getLocation());
				if(fileConnection.exists())
					fileConnection.delete();
			} catch (IOException ioe) {
	            Log.log("Error when deleting file from cache", Log.ERROR);
			} finally {
				try {if(fileConnection!=null) fileConnection.close();} catch(IOException ioe) {}
			}
			entriesMap.remove(e.getKey());
			entriesList.removeElement(e);
		}
		// The registry is rewritten even when no entry was given.
		entryChanged();
    	lock.unlock();
	}
	
	/**
	 * Notifier for the cache that an entry has been changed
	 */
    final void entryChanged() {
    	lock.lock();
		FileConnection fileConnection = null;
        OutputStream fos = null;
		try {
			// Go through cache entries and write the registry info
			fileConnection = (FileConnection)Connector.open("file:///" + root + fileSystemSeparator + registryFileName);
			// Deleting and recreating the file means no bytes from a longer earlier version
			// remain.
			if(fileConnection.exists())
				fileConnection.delete();
			fileConnection.create();
			fos = fileConnection.openOutputStream();
			// On the first row in the file there is the file name count integer
			byte[] fileNameCounterBytes = new String(fileNameCounter + "").getBytes();
			fos.write(fileNameCounterBytes);
			Enumeration e = entriesList.elements();
			while(e.hasMoreElements()) {
				fos.write("\n".getBytes());
				CacheEntry ce = (CacheEntry)e.nextElement();
				fos.write(ce.toString().getBytes());
			}
		} catch (IOException ioe) {
            Log.log("Error when updating cache entry: " + ioe.getMessage(), Log.ERROR);
		} finally {
			try {
				if(fos!=null) fos.close();
				if(fileConnection!=null) fileConnection.close();
			} catch(IOException ioe) {}
		}
    	lock.unlock();
	}
	
   /**
    * Caches some content
    * @param key The cache key
    * @param cc The cache content
    */
    final void cacheContent(String key, byte[] cc) {
    	lock.lock();
		CacheEntry ce = (CacheEntry)entriesMap.get(key);
		cacheContent(ce, cc);
    	lock.unlock();
    }
    
   /**
    * Caches some content
    * @param e The cache entry
    * @param cc The cache content
    */
    final void cacheContent(CacheEntry e, byte[] cc) {
    	lock.lock();
		FileConnection fileConnection = null;
        OutputStream fos = null;
		try {
			fileConnection = (FileConnection)Connector.open("file:///" + root + fileSystemSeparator + e.getLocation());
			// Deleting first means old content longer than the new bytes cannot survive past the
			// new end.
			if(fileConnection.exists())
				fileConnection.delete();
			fileConnection.create();
			fos = fileConnection.openOutputStream();
			fos.write(cc);
            fos.flush();
		} catch (IOException ioe) {
            Log.log("Error when caching content", Log.ERROR);
		} finally {
			try {
				if(fos!=null) fos.close();
				if(fileConnection!=null) fileConnection.close();
			} catch(IOException ioe) {}
		}
    	lock.unlock();
    }
    
	/**
	 * Restores some content
	 * @param key The cache key
	 * @return The content
	 */
    final byte[] restoreContent(String key) {
    	lock.lock();
    	CacheEntry e = (CacheEntry)entriesMap.get(key);
		byte[] b = restoreContent(e);
    	lock.unlock();
    	return b;
    }

	/**
	 * Restores some content
	 * @param e The cache entry
	 * @return The content
	 */
    final byte[] restoreContent(CacheEntry e) {
    	lock.lock();
		FileConnection fileConnection = null;
        InputStream is = null;
        byte[] b = null;
        int length = 0;
		try {
			// Open entry
			fileConnection = (FileConnection)Connector.open("file:///" + root + fileSystemSeparator + e.getLocation());
			if(fileConnection.exists()) {
				length = (int)fileConnection.fileSize();
	    		is = fileConnection.openInputStream();
	    		b = new byte[length];
	    		int bytesRead = 0;
	    		int c = 0;
	    		// Read the stream a chunked manner
	            while (true) {
	            	c = is.read(b, bytesRead, length - bytesRead);
	                if (c == -1 || (bytesRead = bytesRead + c) >= length) 
	                	break;
	            }
	    		// A file that ended before fileSize() bytes gives null rather than a partly filled
	    		// array.
	    		if(bytesRead<length) {
		            Log.log("Cache file for key '"+e.getKey()+"' was too short", Log.ERROR);
	    			b = null;
	    		}
			} else {
	            // A missing file also returns null, because b is still null.
	            Log.log("Cache file for key '"+e.getKey()+"' does not exist", Log.ERROR);
			}
		} catch (IOException ioe) {
            Log.log("Error when reading cache file for key '"+e.getKey()+"'", Log.ERROR);
            b = null;
		} finally {
			try {
				if(is!=null) is.close();
				if(fileConnection!=null) fileConnection.close();
			} catch(IOException ioe) {}
		}
    	lock.unlock();
		return b;
    }
    
	/**
	 * Restores some content as a stream
	 * @param key The cache key
	 * @return The content
	 */
    final InputStream restoreContentAsStream(String key) {
    	lock.lock();
    	CacheEntry e = (CacheEntry)entriesMap.get(key);
    	// The inner call keeps one hold of the lock when it returns a stream, so this unlock only
    	// gives back the hold taken above.
    	InputStream is = restoreContentAsStream(e);
    	lock.unlock();
    	return is;
    }

	/**
	 * Restores some content as a stream. On success the lock stays held
	 * until the returned stream is closed.
	 * @param e The cache entry
	 * @return The content
	 */
    final InputStream restoreContentAsStream(CacheEntry e) {
    	lock.lock();
		FileConnection fileConnection = null;
        InputStream is = null;
		try {
			// Open entry
			fileConnection = (FileConnection)Connector.open("file:///" + root + fileSystemSeparator + e.getLocation());
			if(fileConnection.exists()) {
	    		is = fileConnection.openInputStream();
	    		// On success this returns with the lock still held; the CacheInputStream releases
	    		// it on close, so callers must close the stream or other cache calls will wait on
	    		// the lock.
	    		return new CacheInputStream(is, fileConnection);
			} else {
	            Log.log("Cache file for key '"+e.getKey()+"' does not exist", Log.ERROR);
	            try {fileConnection.close();} catch(IOException ioe3) {}
			}
		} catch (IOException ioe) {
            Log.log("Error when reading cache file for key '"+e.getKey()+"'", Log.ERROR);
			try {
				if(is!=null) is.close();
				if(fileConnection!=null) fileConnection.close();
			} catch(IOException ioe2) {}
		}
    	lock.unlock();
		return null;
    }

    /**
     * Caches some content
     * @param key The cache key
     * @param cc The cache content
     */
     public void cacheContent(String key, InputStream cc) {
     	lock.lock();
 		CacheEntry ce = (CacheEntry)entriesMap.get(key);
 		if(ce!=null)
 			cacheContent(ce, cc);
     	lock.unlock();
     }
     
   /**
    * Caches some content
    * @param e The cache entry
    * @param cc The cache content
    */
   public void cacheContent(CacheEntry e, InputStream cc) {
       lock.lock();
		FileConnection fileConnection = null;
       OutputStream fos = null;
       try {
        fileConnection = (FileConnection)Connector.open("file:///" + root + fileSystemSeparator + e.getLocation());
        // The file is recreated so only the bridged bytes remain.
        if(fileConnection.exists())
            fileConnection.delete();
        fileConnection.create();
        fos = fileConnection.openOutputStream();
           StreamBridge.bridge(cc, fos);
       } catch (IOException ioe) {
           Log.log("Error when caching content", Log.ERROR);
       } finally {
           try {
               if(fos!=null) fos.close();
               if(fileConnection!=null) fileConnection.close();
           } catch(IOException ioe) {}
       }
       lock.unlock();
   }
   
	/**
	 * Clears the cache
	 */
	public void clearAll()  {
    	lock.lock();
		FileConnection fileConnection = null;
		// Every entry file is deleted. Each entry is dropped from memory even if its delete
		// failed, and then the registry is rewritten once.
		Enumeration e = entriesMap.keys();
		while(e.hasMoreElements()) {
			Object o = e.nextElement();
			CacheEntry ce = (CacheEntry)entriesMap.get(o);
			try {
                fileConnection = (FileConnection)Connector.open("file:///" + root + fileSystemSeparator + ce.getLocation());
    			if(fileConnection.exists())
    				fileConnection.delete();
			} catch (IOException ioe) {
                Log.log("Error when deleting file from cache: " + ioe.getMessage(), Log.ERROR);
			} finally {
				try {
                    if(fileConnection!=null) {
                        fileConnection.close();
                        // Resetting to null keeps the next iteration's finally from closing this
                        // connection again if its open fails.
                        fileConnection = null;
                    }
				} catch(IOException ioe) {
                    Log.log("Error when closing file connection: " + ioe.getMessage(), Log.ERROR);
				}
			}
			entriesMap.remove(o);
			entriesList.removeElement(ce);
		}
		entryChanged();
    	lock.unlock();
	}
	
	/**
	 * Gets the available size at the cache root in bytes.
	 * @return the available size in bytes
	 */
	public long getAvailableSize() {
		// Returns 0 when the folder does not exist or the query fails.
		long avail = 0;
		FileConnection fileConnection = null;
		try {
			// No trailing separator here, unlike the folder creation in createCache.
			fileConnection = (FileConnection)Connector.open("file:///" + root);
			if(fileConnection.exists()) 
				avail = fileConnection.availableSize();
		} catch (IOException ioe) {
            Log.log("Error when getting available size: " + ioe.getMessage(), Log.ERROR);
		} finally {
			try {if(fileConnection!=null) fileConnection.close();} catch(IOException ioe) {
                Log.log("Error when closing file connection: " + ioe.getMessage(), Log.ERROR);
			}
		}
		return avail;
	}

	/**
	 * Gets the root of the cache
	 * @return the root of the cache
	 */
	public final String getRoot() {
		return root;
	}
	
	/**
	 * Wraps an entry's file stream and owns its FileConnection; closing it closes both and gives
	 * back the lock taken in restoreContentAsStream.
	 */
	private class CacheInputStream extends java.io.InputStream {
		
		private InputStream inputStream = null;
		private FileConnection fileConnection = null;
		private boolean closed = false;
		
		CacheInputStream(InputStream is, FileConnection fc) {
			inputStream = is;
			fileConnection = fc;
		}
		
		/* (non-Javadoc)
		 * @see java.io.InputStream#available()
		 */
		public int available() throws IOException {
			return inputStream.available();
		}

		/* (non-Javadoc)
		 * @see java.io.InputStream#close()
		 */
		public synchronized void close() throws IOException {
			// The flag makes a second close a no-op, so the lock is released at most once per
			// stream.
			if(!closed) {
				try {
					inputStream.close();
				} catch (IOException ioe) {
					throw ioe;
				} finally {
					// The connection is closed even when closing the inner stream throws.
					try {
						fileConnection.close();
					} catch(IOException ioe2) {}
				}
				lock.unlock();
				closed = true;
			}
		}

		/* (non-Javadoc)
		 * @see java.io.InputStream#mark(int)
		 */
		public synchronized void mark(int readlimit) {
			inputStream.mark(readlimit);
		}

		/* (non-Javadoc)
		 * @see java.io.InputStream#markSupported()
		 */
		public boolean markSupported() {
			return inputStream.markSupported();
		}

		/* (non-Javadoc)
		 * @see java.io.InputStream#read()
		 */
		public int read() throws IOException {
			return inputStream.read();
		}

		/* (non-Javadoc)
		 * @see java.io.InputStream#read(byte[], int, int)
		 */
		public int read(byte[] b, int off, int len) throws IOException {
			return inputStream.read(b, off, len);
		}

		/* (non-Javadoc)
		 * @see java.io.InputStream#read(byte[])
		 */
		public int read(byte[] b) throws IOException {
			return inputStream.read(b);
		}

		/* (non-Javadoc)
		 * @see java.io.InputStream#reset()
		 */
		public synchronized void reset() throws IOException {
			inputStream.reset();
		}

		/* (non-Javadoc)
		 * @see java.io.InputStream#skip(long)
		 */
		public long skip(long n) throws IOException {
			return inputStream.skip(n);
		}
		
	}

}
