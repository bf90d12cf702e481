package irsa.oasis.archive;

/**
 * interface allowing a panel to be aware when the download is completed.
 */
public interface TransferControl {

    /**
     * Method called when the file is done with the transfer.
     * @param ok is true if the transfer was a success.
     */
    void endTransfer(boolean ok);

}
