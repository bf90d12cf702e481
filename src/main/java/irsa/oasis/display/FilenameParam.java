/*
 * Holds three strings, an old name, a new name and a file type, set in the constructor, changeable
 * through setters and returned unchanged by getters.
 */
package irsa.oasis.display;

public class FilenameParam {
	private String oldName;
	private String newName;
	private String fileType;
	
	/**
	 * No argument is checked, so null values are stored and returned as given.
	 */
	public FilenameParam(String oldName, String newName, String fileType) {
		this.oldName = oldName;
		this.newName = newName;
		this.fileType = fileType;
	}
	public void setOldName(String oldName) {
		this.oldName = oldName;
	}
	public void setNewName(String newName) {
		this.newName = newName;
	   }
	public void setFileType(String fileType) {
		this.fileType = fileType; 
	}
	public String getOldName() {
		return oldName;
	}
	public String getNewName() {
		return newName;
	}
	public String getFileType() {
		return fileType;
	}

}
