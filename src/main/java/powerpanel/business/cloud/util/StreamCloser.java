/*
 * Closes I/O objects without letting an IOException escape: each cleanUp overload does nothing for
 * null, and otherwise closes the object and logs any failure through Log. The overload is picked
 * by the argument's declared type at compile time, so a FileInputStream variable goes to
 * cleanUp(FileInputStream), while a type with no overload of its own falls back to
 * cleanUp(InputStream) or cleanUp(OutputStream). The two writer overloads flush before closing.
 */
package powerpanel.business.cloud.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.ZipInputStream;

public class StreamCloser {
    /**
     * Closing a BufferedReader also closes the reader it wraps.
     */
    public void cleanUp(BufferedReader br) {
        if(br != null) {
            try {
                br.close();
                br = null;
            } catch(IOException ex) {
                Log.println(ex);
                br = null;
            } finally {
                br = null;
            }
        }        
    }
    
    /**
     * Closing the BufferedInputStream closes the wrapped stream too.
     */
    public void cleanUp(BufferedInputStream bis) {
        if(bis != null) {
            try {
                bis.close();
                bis = null;
            } catch(IOException ex) {
                Log.println(ex);
                bis = null;
            } finally {
                bis = null;
            }
        }
    }
    
    public void cleanUp(FileInputStream fis) {
        if(fis != null) {
            try {
                fis.close();
                fis = null;
            } catch(IOException ex) {
                Log.println(ex);
                fis = null;
            } finally {
                fis = null;
            }
        }
    }

    public void cleanUp(FileReader fr) {
        if(fr != null) {
            try {
                fr.close();
                fr = null;
            } catch(IOException ex) {
                Log.println(ex);
                fr = null;
            } finally {
                fr = null;
            }
        }

    }

    /**
     * Covers any InputStream subtype declared without a more specific overload, such as a
     * DataInputStream.
     */
    public void cleanUp(InputStream is) {
        if(is != null) {
            try {
                is.close();
                is = null;
            } catch(IOException ex) {
                Log.println(ex);
                is = null;
            } finally {
                is = null;
            }
        }

    }

    /**
     * Closing an InputStreamReader closes its underlying stream.
     */
    public void cleanUp(InputStreamReader isr) {
        if(isr != null) {
            try {
                isr.close();
                isr = null;
            } catch(IOException ex) {
                Log.println(ex);
                isr = null;
            } finally {
                isr = null;
            }
        }

    }

    /**
     * BufferedOutputStream flushes its buffer while closing, so a write failure at that point
     * shows up here as a logged IOException.
     */
    public void cleanUp(BufferedOutputStream bos) {
        if(bos != null) {
            try {
                bos.close();
                bos = null;
            } catch(IOException ex) {
                Log.println(ex);
                bos = null;
            } finally {
                bos = null;
            }
        }

    }

    /**
     * An IOException from either the flush or the close is logged and not thrown.
     */
    public void cleanUp(FileWriter fw) {
        if(fw != null) {
            try {
                fw.flush();
                fw.close();
                fw = null;
            } catch(IOException ex) {
                Log.println(ex);
                fw = null;
            } finally {
                fw = null;
            }
        }
    }

    public void cleanUp(FileOutputStream fos) {
        if(fos != null) {
            try {
                fos.close();
                fos = null;
            } catch(IOException ex) {
                Log.println(ex);
                fos = null;
            } finally {
                fos = null;
            }
        }
    }

    /**
     * Covers any OutputStream subtype with no overload of its own, such as a DataOutputStream.
     */
    public void cleanUp(OutputStream os) {
        if(os != null) {
            try {
                os.close();
                os = null;
            } catch(IOException ex) {
                Log.println(ex);
                os = null;
            } finally {
                os = null;
            }
        }
    }

    /**
     * OutputStreamWriter writes out its encoder's buffered chars on close.
     */
    public void cleanUp(OutputStreamWriter osw) {
        if(osw != null) {
            try {
                osw.close();
                osw = null;
            } catch(IOException ex) {
                Log.println(ex);
                osw = null;
            } finally {
                osw = null;
            }
        }
    }
	/**
	 * Closing a ZipInputStream closes the stream it reads the archive from.
	 */
	public void cleanUp(ZipInputStream zis) {
        if(zis != null) {
            try {
                zis.close();
                zis = null;
            } catch(IOException ex) {
                Log.println(ex);
                zis = null;
            } finally {
                zis = null;
            }
        }
    }

    /**
     * PrintWriter methods report trouble through an error flag instead of IOException, so this
     * catch takes Exception to cover runtime errors from flush or close.
     */
    public void cleanUp(PrintWriter pw) {
        if(pw != null) {
            try {
                pw.flush();
                pw.close();
                pw = null;
            } catch(Exception ex) {
                Log.println(ex);
                pw = null;
            } finally {
                pw = null;
            }
        }

    }
}
