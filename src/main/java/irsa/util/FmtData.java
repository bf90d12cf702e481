/*
 * Collects typed arguments for an fprintf-style formatter and hands them back one at a time. The
 * a() overloads box each value and return this, so calls can be chained. Each getter reads the
 * next element in order and checks its type. Arguments must be read in the order they were added.
 */
package irsa.util;

import java.util.Vector;

class    FmtData
{
    Vector      elements              = new Vector();
    /**
     * Points to the next argument to read. It only moves forward, so an instance can be read
     * through only once.
     */
    int         argIndex              = 0;


    FmtData a(long l)
    {
        Long val = new Long(l);

        elements.addElement(val);
        return this;
    }

    FmtData a(double d)
    {
        Double val = new Double(d);

        elements.addElement(val);
        return this;
    }

    FmtData a(String s)
    {
        elements.addElement(s);
        return this;
    }

    /**
     * Throws Error, not an exception, when the arguments run out or the next one is not a Long.
     * fmtIndex is used only in the message.
     */
    long getLong(int fmtIndex)
    {
        if(argIndex >= elements.size()) {
            throw new Error("Too few args in fprintf at fmt[" + fmtIndex + "], int/long expected.");
        }

        if(!(elements.elementAt(argIndex) instanceof Long)) {
            throw new Error("Incorrect arg type in fprintf at fmt[" + fmtIndex + "], int/long expected."); 
        }

        // argIndex moves forward only after both checks pass, so a failed read does not use up an
        // argument.
        Long val = (Long) elements.elementAt(argIndex++);

        return val.longValue();
    } 

    double getDouble(int fmtIndex)
    {
        if(argIndex >= elements.size()) {
            throw new Error("Too few args in fprintf at fmt[" + fmtIndex + "], float/double expected.");
        }

        if(!(elements.elementAt(argIndex) instanceof Double)) {
            throw new Error("Incorrect arg type in fprintf at fmt[" + fmtIndex + "], float/double expected.");
        }

        Double val = (Double) elements.elementAt(argIndex++);
        return val.doubleValue();
    }

    String getString(int fmtIndex)
    {
        if(argIndex >= elements.size()) {
            throw new Error("Too few args in fprintf at fmt[" + fmtIndex + "], String expected.");
        }

        if(!(elements.elementAt(argIndex) instanceof String)) {
           throw new Error("Incorrect arg type in fprintf at fmt[" + fmtIndex + "], String expected.");
        }

        String val = (String) elements.elementAt(argIndex++);
        return val;
    }
}
