/*
 * Holds the per-JVM state shared by every OasisApplet: one Oasis viewer, one FileTransferManager,
 * the page window for JavaScript access, a count of live applets and a list of registered applets.
 * Applets register on construction and in init and release their connection in destroy; when the
 * count falls to zero the viewer and manager references are dropped so the next launch creates new
 * ones.
 */
package irsa.oasis.display;

import irsa.oasis.ftm.FileTransferManager;

import java.applet.Applet;
import java.util.Vector;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class OasisContext {

     private static Oasis oasis= null;
     private static int connections= 0;
     private static Applet applet= null;
     private static FileTransferManager manager= null;
     private static Vector appletVect= new Vector(10,10);
     private static JSObject window= null;

     /**
      * The page window of the applet host, which the applets reach through getWindow.
      */
     public static synchronized void setWindow(JSObject win) {
         window= win;
     }

     /**
      * The window of the page that holds the applet; JSException when no host registered one.
      */
     public static synchronized JSObject getWindow(Applet a) throws JSException {
         if (window == null) {
             throw new JSException("No page window for the applet");
         }
         return window;
     }

     public static synchronized void setOasis(Oasis myOasis) {
         // Any previous viewer and its manager are released first, so replacing the viewer also
         // clears the manager.
         if (oasis != null) {
             oasis= null;
             manager= null;
             System.gc();
         }
         oasis= myOasis;
     }
     public static synchronized Oasis getOasis() {
         return oasis;
     }
     public static synchronized void setFileTransferManager(FileTransferManager myManager) {
         if (manager != null) {
             manager = null;
             System.gc();
         }
         manager= myManager;
     }
     public static FileTransferManager getFileTransferManager() {
         return manager;
     }
     /**
      * Creates the shared manager that the search panels' submits fetch, unless one exists, and
      * opens it as File > File Transfer Manager does, so that its results can be saved.
      */
     public static synchronized void ensureFileTransferManager() {
         if (manager == null) {
             manager= new FileTransferManager();
             manager.setSize(525, 225);
             manager.openFrame();
         }
     }

     static int incrementConnections() {
	 connections++;
	 return connections;
     }

     /*
      * @return The number of remaining connections.
      */
     static int decrementConnections() {
	 connections--;
	 // Clamps a negative count to 0 and drops the shared viewer and manager.
	 if (connections <= 0) {
	     oasis= null;
	     manager= null;
	     connections= 0;
	     System.gc();
	 }
	 return connections;
     }

     static boolean isApplet() {
	 if (applet != null) {
	     return true;
	 }
	 else {
	     return false;
	 }
     }
     static synchronized void setApplet(Applet applet) {
	 OasisContext.applet= applet;
	 appletVect.add(OasisContext.applet);
     }

     static int getAppletCount() {
	 return appletVect.size();
     }

     static Applet getApplet(int i) {
	 // Also makes the returned applet the current one that isApplet checks; an index past the end
	 // returns null.
	 if (i >= appletVect.size()){
	     return null;
	 }
	 applet= (Applet) appletVect.elementAt(i);
	 return applet;
     }
     static void removeApplet(int i) {
	 if (i >= appletVect.size()){
	     return;
	 }
	 Applet applet= (Applet) appletVect.elementAt(i);
	 applet = null;
         appletVect.removeElementAt(i);
	 System.gc();
     }

}
