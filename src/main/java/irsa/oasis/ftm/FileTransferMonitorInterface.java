package irsa.oasis.ftm;

import java.io.File;

/**
 * Objects that implement this interface allow themselves to be
 * monitored by data transfer objects.
 * Objects that implement this interface can keep track of
 * file transfer processes.  An object that is monitored must
 * implement this interface.  Data transfer objects pass their own
 * identity to the interface methods, together with the state of
 * the transfer, such as the percent of the file already transfered.
 */
public interface FileTransferMonitorInterface {


	/**
	 * Used to set the monitor which is either FTM or the client of FTM
	 * @param monitor FTM or the client of FTM
	 *
	*/ 
	public void setMonitor(Object monitor);
	/**
	 * Used by FTM or its afternate to set the file in which the data of a request is stored
	 * @param connection the object that transfers the data for a particular request
	 * @param file the file the data is stored in
	 */
	public void setFile(Object connection, java.io.File file);

	/**
	 * Used by FTM or its afternate to keep track of the messages
	 * @param message the message sent to FTM
	 * @param id Thread ID of the request sending the message.
	 */ 
	public void setMessage(Object id, String message);

	/**
	 * Used by FTM or its afternate to keep of the % of the file already transfered for a particular request ID
	 * @param id ID of Thread to be used to get data for a particular request
	 * @param pct %age of file already transfered to local object
	 */ 
	public void setPercentage(Object id, int pct);

	/**
	 * Used by FTM or its afternate to keep of the status of the request processing component
	 * @param id Thread that sends the data;
	 * @param status set if the Thread is still running or done
	 */
	public void setStatus(Object id, int status);

	/**
	 * in addition to setStatus(Object id, int status),
	 * sets an addition parameter indicating whether the file
         * is to be automatically displayed for this request or not
         */
	public void setStatus(Object id, int status, String display);
}
