/*
 * Pairs a data dictionary column name with its description; the name can be replaced later, while
 * the description is set only at construction.
 */
package irsa.oasis.archive;

/**
 * A column name in the data dictionary table, with its description as tool tip.
 */
public class DDName {

    private String value;
    private String description;

    public DDName(String value, String description) {
	this.value = value;
	this.description = description;
    }

    public String getValue() {
	return value;
    }

    public void setValue(String value) {
	this.value = value;
    }

    public String getDescription() {
	return description;
    }
}
