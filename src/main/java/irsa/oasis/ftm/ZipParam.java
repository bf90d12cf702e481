package irsa.oasis.ftm;

/**
 * Holds the parameters for unzipping: the name of the
 * subdirectory to unzip to and whether the data should be
 * displayed immediately.
 */
public class ZipParam {
  /**
   * Plain holder; the setters replace values without checks, so a null or empty directory name is
   * kept as given.
   */
  private String dirName;
  private boolean displayImmediate;

  public ZipParam(String dirName, boolean displayImmediate) {
    this.dirName = dirName;
    this.displayImmediate = displayImmediate;
  }

  public void setDirectoryName(String s) {
    dirName = s;
  }

  public void setDisplayImmediate(boolean b) {
    displayImmediate = b;
  }

  public String getDirectoryName() {
    return dirName;
  }

  public boolean getDisplayImmediate() {
    return displayImmediate;
  }
}
