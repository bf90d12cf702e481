package irsa.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.apache.crimson.parser.XMLReaderImpl;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

// Extract the tag name of the top/outer/first tag in an XML document.
//
// Parsing is stopped at the first tag by throwing a SAXException from
// startElement(); the constructor swallows that particular exception.

public class TopTag implements ContentHandler, ErrorHandler
{
   private FileInputStream in = null;
   private String tagname = null;
   private Locator locator;

   /**
    * Reads filename only up to its first start tag and keeps that tag's name. Open failures raise
    * IOException, and parse errors and warnings raise SAXException.
    */
   public TopTag(String filename)
     throws IOException, NullPointerException, SAXException
   {
      try {
         in = new FileInputStream(filename);

         XMLReader parser = new XMLReaderImpl();
         parser.setContentHandler(this);
         parser.setErrorHandler(this);

         // external entities are never loaded; they are replaced by empty input
         parser.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId)
            {
               return new InputSource(new StringReader(""));
            }
         });

         parser.parse(new InputSource(in));
      }
      catch (SAXException e) {
         // Only the stop signal thrown by startElement is swallowed; every other SAXException,
         // including those built in warning, error and fatalError, reaches the caller.
         if (e.getMessage() != "Found first tag") {
            throw e;
         }
      }
   }

   public static void main(String args[])
   {
      TopTag toptag;

      // With no filename a message is printed and the program exits with status 0.
      if (args.length == 0) {
         System.err.println("No XML filename given.");
         System.exit(0);
      }

      try {
         System.out.println("Starting to parse");
         toptag = new TopTag(args[0]);
         System.out.println("Top tag = \"" + toptag.getTag() + "\"");
      }
      catch (Exception e) {
         System.err.println("Problem: " + e.getMessage());
      }
   }

   // locator implementation (from SAX)

   public void setDocumentLocator(Locator locator)
   {
      this.locator = locator;
   }

   // contenthandler implementation (from SAX)

   public void startDocument()
     throws SAXException
   {
   } /* End of startDocument() */

   public void endDocument()
     throws SAXException
   {
   } /* End of endDocument() */

   public void processingInstruction(String target, String data)
     throws SAXException
   {
   } /* End of processingInstruction() */

   public void startPrefixMapping(String prefix, String uri)
   {
   } /* End of startPrefixMapping() */

   public void endPrefixMapping(String prefix)
   {
   } /* End of endPrefixMapping() */

   /**
    * The third parameter is the qualified name and shadows the field, so the field is reached
    * through this.
    */
   public void startElement(String namespace, String name, String tagname,
                            Attributes attrs)
     throws SAXException
   {
      // Only the first name is kept, although parsing stops at this call anyway.
      if (this.tagname == null) {
         this.tagname = tagname;
      }

      // This message text must match the one checked in the constructor, or stopping here is
      // reported as a failure.
      throw new SAXException("Found first tag");
   } /* End of startElement() */

   public void endElement(String namespace, String name, String tagname)
     throws SAXException
   {
   }

   public void characters(char buf[], int offset, int len)
     throws SAXException
   {
   } /* End of characters() */

   public void ignorableWhitespace(char buf[], int offset, int len)
     throws SAXException
   {
   } /* End of ignorableWhitespace() */

   public void skippedEntity(String name)
     throws SAXException
   {
   } /* End of skippedEntity() */

   // errorhandler implementation (from SAX)

   public void warning(SAXParseException e)
     throws SAXException
   {
      // Warnings are treated as failures too, so any warning ends the parse before a tag is
      // returned.
      throw new SAXException("TopTag XML file parsing warning: " +
                             e.getMessage() +
                             " (line " + e.getLineNumber() + ")");
   }

   public void error(SAXParseException e)
     throws SAXException
   {
      throw new SAXException("TopTag XML file parsing error: " +
                             e.getMessage() +
                             " (line " + e.getLineNumber() + ")");
   }

   public void fatalError(SAXParseException e)
     throws SAXException
   {
      throw new SAXException("TopTag fatal XML file parsing error: " +
                             e.getMessage() +
                             " (line " + e.getLineNumber() + ")");
   }

   // public methods for use after constructor has parsed the file

   public String getTag()
   {
      // null unless a start tag was reached before parsing ended.
      return tagname;
   }
}
