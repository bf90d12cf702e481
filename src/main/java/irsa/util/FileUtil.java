/*
 * Copies, moves, clears and deletes files and directory trees on the local file system, and finds
 * the ".dcx" file that sits beside a data file. Every operation returns a boolean and writes a
 * message to errMsg when it fails, so callers read getErrorMsg() only after a false result. move
 * is copy followed by delete. delete and clear call each other to walk down through directories.
 */
package irsa.util;

import irsa.xml.DisplayConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
   /**
    * Holds the message of the most recent failure. Nothing resets it on success, so after a later
    * successful call it can still hold an old message.
    */
   private String errMsg=null;
   private boolean debug=false;

   public FileUtil(){}

   /**
    * Fails early with a message when the source path does not exist, then hands off to the File
    * overload.
    */
   public boolean move(String dirFrom, String dirTo ) {
      File f1= new File(dirFrom); 
      boolean exist = f1.exists();
      
      if(debug) { 
      	 System.out.println( "move dirFrom= " + dirFrom);
      	 System.out.println( "exist= " + exist);
      }

      if(!exist) {
      	 if(debug) System.out.println( "directory " + dirFrom + "does not exist");
      	 errMsg = "Directory " + dirFrom + "does not exist.";
      	 return false;
      }
      
      return move(f1, new File(dirTo));

   } 
   
   
   public boolean move(File dirFrom, File dirTo ) {
      if(debug) {
             System.out.println( "move" );
      }

      // copy
      boolean copied = copy( dirFrom, dirTo );
      if( debug)System.out.println( "FileUtil.move: copied= " + copied);

      // The source is removed only after the whole tree has copied, so a failed copy leaves the
      // source in place. The result then depends only on whether the delete worked.
      if(copied ) {
          // delete 
          boolean deleted = delete( dirFrom );
          if( debug)System.out.println ( "FileUtil.move: deleted= " + deleted);
          return deleted;
      }
      return copied;
   }


   public boolean copy(String dirFrom, String dirTo) {
      File f1= new File(dirFrom); 
      boolean exist = f1.exists();
      
      if(debug) { 
      	 System.out.println( "copy: dirFrom= " + dirFrom);
      	 System.out.println( "exist= " + exist);
      }

      if(!exist) {
      	 if(debug) System.out.println( "directory " + dirFrom + "does not exist");
      	 errMsg = "Directory " + dirFrom + "does not exist.";
      	 return false;
      }

      return copy(f1, new File(dirTo));
   }


   /**
    * Copies a single file, or a whole directory tree recursively. It stops at the first entry that
    * fails and returns false.
    */
   public boolean copy(File dirFrom, File dirTo) {
   	  File f2, f3;
   	  boolean isDir, isFile, copied=true;

   	  // File.list() returns null when the path is not a directory, so a null list means a plain
   	  // file is copied directly to dirTo.
   	  String[] list = dirFrom.list();
   	  // not a directory: file
   	  if(null == list) {
   	  	 copied = copyFile( dirFrom, dirTo );
   	  	 return copied;
   	  }
   	  if(debug)System.out.println( "copy: list.length= " + list.length);
   	  
   	  for( int l=0; l<list.length; l++) {
   	  	if(debug)System.out.println( "l= " + l + " list= " + list[l]);
	  		f2 = new File(dirFrom.getPath()+ "/"+ list[l]);
	  		
	  		// An entry that has disappeared since the listing is skipped and does not change the
	  		// result.
	  		if(!f2.exists()) {
	  			if(debug) System.out.println( "file " + list[l] + " does not exist");
      	    	continue;
	  		}
	  		
	  		isDir = f2.isDirectory();
	  		isFile = f2.isFile(); 

	  		if(debug) {
	  			System.out.println( "l= " + l + " fname= " + f2.getName());
	  			System.out.println( "path= " + f2.getPath());
	  			System.out.println( "isDir= " + isDir);
	  			System.out.println( "isFile= " + isFile);
	  		}
	  	 
	  	 	if(isDir) {
	  	 		dirTo.mkdir();
	  	 		// Recursing through the String overload checks again that the subdirectory exists
	  	 		// before it descends.
	  	 		copied = copy( f2.getPath(), dirTo.getPath() + "/" + list[l]);
	  	 		if( !copied )break;
	  	 		
	  	 	}
	  	 	else if(isFile) {
	  	 		// The destination directory is made only when a file or subdirectory is met and
	  	 		// mkdir's result is ignored, so an empty source directory returns true without
	  	 		// creating anything.
	  	 		dirTo.mkdir();
	  	 		
	  	 		f3 = new File (dirTo.getPath()+ "/"+ list[l]);
	  	 		copied = copyFile( f2, f3);
	  	 		if(!copied)break;
	  	 		if(debug) {
	  	 			System.out.println( "File: " + list[l] );
	  	 			System.out.println( "copied: " + dirTo.getPath());
	  	 		}
	  	 	}

	  }
	  return copied;
   }



   /**
    * Removes what the directory holds but keeps the directory itself. A missing path gives false
    * with a message.
    */
   public boolean clear( String dirFrom) {
      File f1= new File(dirFrom); 
      boolean exist = f1.exists();
      if(debug) {
         System.out.println ("XXX FileUtil.clear: dir = " + dirFrom + " exist= " + exist);
      }
      
      if(!exist) {
      	 if(debug) System.out.println( "delete: " + dirFrom + " does not exist");
      	 errMsg = "Directory " + dirFrom + "does not exist.";
      	 return false;
      }

      boolean cleared =  clear (f1);
      if(debug) {
        System.out.println ("XXX return from clear: cleared = " + cleared);
      }
      return cleared;
   }
   
   public boolean delete( String dirFrom) {
      File f1= new File(dirFrom); 
      
      if(!f1.exists()) {
      	 if(debug) System.out.println( "delete: " + dirFrom + " does not exist");
      	 errMsg = "Directory " + dirFrom + "does not exist.";
      	 return false;
      }

      return delete (f1);
   }


   /**
    * cleared starts false and is set only by a removal, so an empty directory returns false.
    * Entries that are neither a file nor a directory are skipped.
    */
   public boolean clear(File dirFrom) {
   	  File f2;
   	  String fname, path;
   	  boolean isDir, isFile, cleared=false;

   	  String[] list = dirFrom.list();
   	  path = dirFrom.getPath();
   	  if(debug) {
           System.out.println( "dirFrom= " + path);
           System.out.println( "list.length= " + list.length);
           System.out.println( "list= " + list);
        }
   	  
   	  for( int l=0; l<list.length; l++) {
   	  	 if(debug)System.out.println( "l= " + l + " list= " + list[l]);
	  		 f2 = new File(dirFrom.getPath()+ "/"+ list[l]);
	  		 fname = f2.getName();
	  		 path = f2.getPath();
	  		
	  		 isDir = f2.isDirectory();
	  		 isFile = f2.isFile(); 

	  		 if(debug) {
	  			System.out.println( "l= " + l + " fname= " + fname);
	  			System.out.println( "path= " + path);
	  			System.out.println( "isDir= " + isDir);
	  			System.out.println( "isFile= " + isFile);
	  		 }
	  	 
	  	 	 if(isDir) {
	  	 	 	// A subdirectory is removed whole through delete(String), which clears its
	  	 	 	// contents and then deletes it.
	  	 	 	cleared = delete (f2.getPath());
	  	 	 	if(debug) {
                    System.out.println( "XXX isDir: cleared= " + cleared);
                    System.out.println( "file.getPath()= " + f2.getPath());
                }
	  	 	 	if(!cleared) {
	  	 	 	   errMsg = "Failed to clear directory: "+ f2.getPath();
	  	 	 	   break;
	  	 	 	}
	  	 	 	 
	  	 	 }
	  	 	 else 
              if(isFile) {
                 cleared = f2.delete();
                 if(!cleared) {
                    errMsg = "Failed to delete file: "+ f2.getPath();
                    break;
                 }
                 if(debug) {
                    System.out.println( "File: " + list[l] );
                    System.out.println( "cleared: " + f2.getPath());
                 }
	  	 	 }

	  	}
	  	
	  	return cleared;
   }
   
   // deletes a file, or a directory together with its contents
   public boolean delete(File f1) {
   	  
   	  // Handles three cases: a plain file (null list), an empty directory, or a non-empty
   	  // directory that is cleared first. Only an empty directory can be removed by File.delete().
   	  String[] list = f1.list();
   	  boolean deleted=false;
   	  if(debug) System.out.println( "FileUtil.delete: list= " + list);
   	  
   	  // not a directory: file
   	  if(null == list) {
   	  	 deleted = f1.delete();
   	  	 if(debug)System.out.println( "list==null, deleted= " + deleted);
   	  	 if(!deleted)errMsg = "Failed to delete file: "+ f1.getPath();
   	  	   
   	  	 return deleted;
   	  }
   	  
   	  // An empty directory is deleted directly, because clear(File) would return false for it.
   	  if( list.length == 0 ) {
  	  	 deleted = f1.delete();
  	  	 if(debug)System.out.println( "list.length==0, deleted= " + deleted);
  	  	 if(!deleted)errMsg = "Failed to delete file: "+ f1.getPath();
  	  	   
  	  	 return deleted;
  	  }
   	  
   	  
   	  deleted = clear(f1);
   	  
      if( !deleted ) {
      	// This replaces the more specific message that clear(File) wrote, such as the path of the
      	// file that could not be deleted.
      	errMsg = "Failed to clear directory: "+ f1.getPath();
        return deleted;
      }
      
      deleted = f1.delete();
      if( !deleted )errMsg = "Failed to delete directory: "+ f1.getPath();
      
      return deleted;
   }


   /**
    * Streams the bytes through a 512-byte buffer. An IOException gives false, with its message
    * kept in errMsg.
    */
   private boolean copyFile( File in, File out ) {
     FileInputStream fis;
     FileOutputStream fos = null;
     try {
     	fis  = new FileInputStream(in);
     	fos = new FileOutputStream(out);
     	byte[] buf = new byte[512];
     	int i = 0;
     	// read returns -1 at end of stream, which ends the loop.
     	while ((i = fis.read(buf)) > 0) {
         	 fos.write(buf, 0, i);
     	}
     	
     	fis.close();
     	fos.close();
     	return true;
      	 
     } catch (IOException e) {
      	errMsg= e.getMessage();  	
      	if(debug) System.out.println( "<ERROR> "+ errMsg);
      	return false;
     }
       
   } 
   
   public String getErrorMsg() {
      return errMsg;
   }
   
   
   // given target filename, find (open) dcx file associated with input file
   public static DisplayConfig findDcxfile(String filename) {
      DisplayConfig dcx = null;
      String infile;
      FileInputStream fis=null;
     
      // Only the text after the last dot is replaced. For example, "data/img.fits" becomes
      // "data/img.dcx", and a name with no dot returns null.
      int idx = filename.lastIndexOf(".");
      if(idx == -1)return null; // file without extension? 
      
      infile = filename.substring(0, idx)+".dcx";
      File dcxFile = new File(infile);
     
      if (dcxFile.exists()) {
         try {
         	fis  = new FileInputStream(infile);
         	dcx = new DisplayConfig( fis );
      	    
         } catch (Exception e) {
            // Any failure while opening or parsing the file gives null, the same result as when no
            // file is found.
            dcx = null;
         }
      }
      return dcx;
   }
   

   /**
    * Copies the path given as the first argument to the path given as the second, then prints the
    * result and any error message.
    */
   public static void main(String[] args) {
      FileUtil fu = new FileUtil();
   	  boolean copied = fu.copy(args[0], args[1]);
   	  System.out.println( "copied= " + copied);
   	  if(!copied)System.out.println( "errMsg= " + fu.getErrorMsg());
      
   }
   
};
