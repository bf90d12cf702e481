package irsa.oasis.extensions;

/**
 * Implemented by objects which need to tie in to control mechanisms.
 */

public interface TaskControl {

    /** 
     * endProcessing must be invoked at the end of any processing so
     * that it can clean up related actions.
     */

    public void endProcessing(boolean success);

    /** Called to check whether the processing should stop.  This
    * routine must be called periodically.
    * @return The current value of the stop flag.
    */

    public boolean getStop();

    /** Called to change the value of the stop flag.  This can be
    * called by the client's client to signal the client to stop and
    * will be known if the client checks the stop flag periodically.
    */


    public void setStop(boolean newval);

    /**
     * Call to pass a status string to the interface on the status line.
     */

    public void setStatus(String status);
}
