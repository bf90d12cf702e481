package irsa.oasis.archive;

/** Modifiable text field in table */
public class DDTextField {

     //******************************************************************
     // Class Data Members                                              *
     //******************************************************************
     String value;
     /**
      * A null description gives the cell no tooltip.
      */
     String description;
     
     //******************************************************************
     // Constructors                                                    *
     //******************************************************************
     /** Constructor */
     public DDTextField() {
	  // Starts from an empty string, so the getter returns "" rather than null.
	  this("");
     } /* END DDTextField Constructor */
     
     //******************************************************************
     /** Constructor with one argument.
      *  @param value The actual text value of the text field.
      */
     public DDTextField(String value) {
	  this.value = value;
	  description = null;
     } /* END DDTextField Constructor */

     //******************************************************************
     // Constructor w/ 2 arguments, will become column description      *
     /** Constructor with two arguments.
      *  @param value The actual text value of the text field.
      *  @param description The description of the text field.
      *  Useful when dealing with a table or form.
      */
     public DDTextField(String value, String description) {
	  this.value = value;
	  this.description = description;
     } /* END DDTextField Constructor */

     //******************************************************************
     // Accessor and Mutator                                            *
     //******************************************************************
     /** This retrieves the actual text value.
      *  @return Returns the value of the DDTextField object as a String.
      */
     public String getDDTextField() {
	  // Returns null only if the object was built with a null value.
	  return value;
     } /* END getDDTextField method */

//*****************************************************************
/* This sets the actual text value */
     /** Set the text area to the specified value.
      *  @param newValue A generic Object, but only the Strings and
      *  numbers are displayed correctly.  Other objects will produce
      *  unpredictable results.
      */
     public void setDDTextField(Object newValue) {
	  // Stores newValue.toString(), so a null argument throws NullPointerException. A Double 3.5,
	  // for example, becomes "3.5".
	  this.value = newValue.toString();
     } /* END setDDTextField method */

//*****************************************************************
     /** This retrieves the select description - used by tool tip.
      *  @return Returns the description of the DDTextField obj. as
      *  a String object.
      */
     public String getDescription() {
	  // The renderer passes this to setToolTipText, so null means no tooltip is shown.
	  return description;
     } /* END getDescription method */
     
}
