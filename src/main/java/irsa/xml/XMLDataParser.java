package irsa.xml;

/** Interface to obtain control of a parser that is launched 
 *  by an  XMLHandler.
 */

  public interface XMLDataParser {
       /**
        * The two overloads pair up: one hands control over, the other hands it back.
        */
       void takeControl (XMLDataParser parser);  // link our sax parser handler to handler who's ASCII data we will parse. TO DO: hide the fact this is sax?
       void takeControl();                       // end of parse, return control to XMLHandler
      
   }
