/*
 * Checked exception, with an optional message, for errors raised by services.
 */
package irsa.oasis.archive;

/**
 * Exception thrown for services.
 */
public class ServiceException extends Exception {

    public ServiceException() {
        super();
    }

    public ServiceException(String msg) {
        super(msg);
    }
}
