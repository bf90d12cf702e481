package irsa.oasis.archive;

public class DDSelect
{
    Boolean value;
    String description;
    

    /**
     *   Constructor
     */
    public DDSelect (Boolean value)
    {
	// This constructor leaves description null.
	this.value = value;
    }


    /**
     *   Constructor
     */
    public DDSelect (Boolean value, String description)
    {
	this.value = value;
	this.description = description;
    }


    /**
     *   Get assigned value.
     */
    public Boolean getSelected() {
	return value;
    }


    /**
     *   Set field to new value.
     */
    public void setSelected(boolean value) {
	// DDModel passes a Boolean object, so it uses the object overload below, which can also store
	// null.
	this.value = new Boolean(value);
    }


    /**
     *   Set field to new value.
     */
    public void setSelected(Boolean value) {
	this.value = value;
    }


    /**
     *   Get description of field.
     */
    public String getDescription() {
	return description;
    }

}
