package irsa.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

//************************************************************************
// Splits a command string into words; text in double quotes is one word
//************************************************************************
public class CmdParse{
  private String cmdStr;
  private boolean debug= false;


  public CmdParse(String cmdStr){
      this.cmdStr = cmdStr;
  }


  public String[] getParsedCmd(){
        Vector v = new Vector(10,10);
	// Trimming means the loop never starts or ends on a blank. Only ' ' separates words, so tabs
	// stay inside a word. Empty input gives an empty array; null input throws
	// NullPointerException.
	StringBuffer sb = new StringBuffer(cmdStr.trim());
	int i = 0;
	int len = sb.length();
	char ch;
	int left, right;

        if( debug )System.out.println("input: ["+cmdStr+"] ("+len+")");

	while (i < len) {
	    ch = sb.charAt(i);

	    if (debug) System.out.println("char: ["+ch+"] ("+(i)+")");

	    // Skips a run of blanks but never moves past the last character.
	    while (ch == ' ' && i < len - 1) {
	        i++;
		ch = sb.charAt(i);
		if(debug) System.out.println("char: ["+ch+"] ("+(i)+")");
	    }

	    if (ch == '"') {
	        if(debug) System.out.println("In quotes");

	        // left is just past the opening quote; the quotes themselves are not part of the word.
	        i++;
		left = i;
		ch = sb.charAt(i);

		if(debug) System.out.println("char: ["+ch+"] ("+(i)+")");

		while (ch != '"' && i < len - 1) {
		    i++;
		    ch = sb.charAt(i);
		    if(debug) System.out.println("char: ["+ch+"] ("+(i)+")");
		}
		right = i;

		if(debug) System.out.println("Quotes done");
                v.add((sb.substring(left,right)));

        } else {
		 left = i;
		 if(debug) System.out.println("Substring start");

		 while (ch != ' ' && i < len - 1) {
		     i++;
		     ch = sb.charAt(i);
		     if(debug) System.out.println("char: ["+ch+"] ("+(i)+")");
		 }
		 // The scan stops on the last character rather than past it, so it is bumped here to keep
		 // that character, e.g. "ab" gives i = 2 and the word "ab".
		 if (i == (len - 1)) i ++;
		 right = i;

		 if(debug) System.out.println("Substring done");
                 v.add((sb.substring(left,right)));

	}
	// step past the closing quote or the separating blank
	i++;
     }

     String[] strArr = new String[v.size()];
     for( int n=0; n<v.size(); n++){
         strArr[n] = (String)v.elementAt(n);
     }

     return strArr;
  }


   /** get index of a string in an array
   *
   * @param sourString
   * @param strArray
   * @return int return -1 if there is no match
   */
  public  int getCmdIndex(String sourString, String[] strArray)
  {
      int  i=-1, j=0;
      // Stops at the first match, so duplicates give the lowest index; a null element throws
      // NullPointerException.
      while (j<strArray.length && i==-1){
            if (strArray[j].equals(sourString)){
               i=j;
            }
            j++;
      }
      return i;
  }


//**********************************************************
// This program will allow a user to enter strings from the
// command line and print the words contained therein
//**********************************************************
  public static void main(String[] args) {
     String cmdStr="";
    try{
       BufferedReader inDev = new BufferedReader(new InputStreamReader(System.in));
     while(true){
        // At end of input readLine returns null, getParsedCmd then throws, and the catch below
        // ends the loop.
        cmdStr = inDev.readLine();

	CmdParse p = new CmdParse(cmdStr);
	 String []args1 = p.getParsedCmd();
	 for(int m=0; m<args1.length; m++){
	      System.out.println("["+args1[m]+"]");
         }
        }
    } catch(Exception e){
       System.out.println( "Exception: "+ e.getMessage());
       e.printStackTrace();
    }
  }
}
