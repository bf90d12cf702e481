package irsa.oasis.ftm;

import java.io.File;

/**
 * Holds the file shown in the File column of the table.
 */
public class MonitorFileTextField {
  File file;

  public MonitorFileTextField() {
    file = null;
  }

  public MonitorFileTextField(File f) {
    this.file = f;
  }

  public File getFile() {
    return file;
  }

  /**
   * Throws ClassCastException unless f is a File or null; a null file is stored as given.
   */
  public void setFile(Object f) {
    file = (File)f;
  }
}
