package irsa.coord;

import irsa.util.CmdParse;
import irsa.util.Locate;

import java.io.IOException;
import java.net.MalformedURLException;

/** 
 * This class parses a coordinate string and 
 * extracts the tokens that comprise the coordinate.
 * The input string is a series of space delimited tokens.
 * The tokens can be input in any order.
 * Coordinate tokens are in decimal degrees or sexagesimal,
 * the latter containing ':' or the letters [d, h, m, s].
 * Coordinate system tokens are eq, ec, ga, sg, which 
 * represent equatorial, ecliptic, galactic, and supergalactic
 * systems, respectively.  Epoch tokens begin with b or j.
 * If a coordinate system token is missing, default equatorial
 * is assumed.  If an epoch is missing, default j2000 is assumed.
 * If the string can not be parsed as a coordinate, it is resolved
 * as an object name with a Locate call; if that fails as well,
 * the program throws IOException with an appropriate error message.
 */

public class ParseCoord {

    /**
     * Raw longitude and latitude text; parseStr appends to these and relies on them being null on
     * entry.
     */
    private String clon = null;
    private String clat = null;
    private double lon;
    private double lat;

    /**
     * Indexes into sysname; after parsing, sys holds a combined code from 0 to 5 instead.
     */
    private int EQ = 0;
    private int EC = 1;
    private int GA = 2;
    private int SG = 3;

    /**
     * Indexes into fmtstring.
     */
    private int UNK = 0;
    private int DD = 1;
    private int SEX = 2;

    /**
     * Component levels of a sexagesimal longitude, ordered so a later component compares greater.
     */
    private int BEGIN = 0;
    private int DEG = 1;
    private int MIN = 2;
    private int SEC = 3;


    private boolean hasSys = false;
    private boolean hasEpoch = false;

    private String csys = "EQ";
    private String cepoch = "j2000";
    private String cfmt = "unk";

    private int istatus = 0;

    private int sys = 0;   // eq
    private double  epoch = 2000.;

    private String fmtstring[] = {"unk", "ddc", "sex"};
    private String sysname[] = {"eq", "ec", "ga", "sg"};

    private String errMsg = null;

    private boolean debug = false;

    /**
     * Tries the string as a coordinate first; any parse failure, including empty input, falls
     * through to name lookup, and only a failed lookup escapes as IOException.
     */
    public ParseCoord(String str_in) throws IOException {


       try {
	    istatus = parseStr(str_in);
       } catch(IOException e) {
	    if( debug ) {
	        System.out.println("parseStr exception: " + e.getMessage());
	    }
	    istatus = -1;
       }
       if(debug) {
	    System.out.println(
		"XXXParseCoord: return from parseStr:  istatus= " + istatus);
       }
       if(istatus != 0) {  	//  the string does not represent a coordinate

	//  it must be an object name string
	//  call the object lookup routine

        try {

	    // A resolved name always yields J2000 equatorial, so system and epoch are forced below
	    // whatever tokens the string held.
	    Locate locate = new Locate(str_in);

	    if(debug) {
	        System.out.println("return from Locate: ");
	    }

	    String objName = locate.getVal("objname");
	    clon  = locate.getVal("lon");
	    clat  = locate.getVal("lat");

	    lon = Double.valueOf(clon).doubleValue();
	    lat = Double.valueOf(clat).doubleValue();
	    cepoch = "j2000.";
	    csys = "EQ";
	    sys   = 0;
	    epoch = 2000.;
	    istatus = 0;

	    if(debug) {
	        System.out.println("XXXParseCoord: objName= " + objName);
		System.out.println("clon= " + clon + " clat= " + clat);
		System.out.println("csys= " + csys + " cfmt= " + cfmt);
		System.out.println("cepoch= " + cepoch);
	        System.out.println("lon= " + lon + " lat= " + lat);
		System.out.println("sys= " + sys + " epoch= " + epoch);
	    }
	} catch(MalformedURLException me) {
	    istatus = -1;
	    errMsg = "Malformed URL";
	    throw new IOException(errMsg);
	} catch(IOException ie) {
	    istatus = -1;
	    errMsg = "Unable to resolve the object name: " + str_in;
	    throw new IOException(errMsg);
	}
       }
    }


    /**
     * Returns 0 or throws IOException; on success sys holds the combined code and epoch the number
     * after the b or j prefix.
     */
    public int parseStr(String str_in) throws IOException {

       if(debug){
         System.out.println("From parseStr: str_in= " + str_in);
       }

	//  remove surrounding white space

	String str = str_in.trim();
	if(str.length() == 0) {
	    errMsg = "Input string is empty";
	    throw new IOException(errMsg);
	}

	// The string is lowercased first, so unit letters, system and epoch tokens match in any case;
	// every exception below, runtime ones included, leaves as IOException.
	try {

	    //  convert to lower case

	    str = str.toLowerCase();


	    //  create tokens from the input string

	    CmdParse cp = new CmdParse(str);
	    String[]cmdv = cp.getParsedCmd();

	    int cmdc =  cmdv.length;
	    // Per token: -1 blank, 1 system or epoch, 0 a coordinate part.
	    int[]mark = new int[cmdc];

	    if(debug) {
		System.out.println("cmdc= " + cmdc);
	    }

	    //  assume default eq and default j2000

	    sys   = 0;
	    epoch = 2000.;

            hasEpoch = false;
	    hasSys = false;

	    //  parse the tokens looking for coordinate system or epoch

	    for(int i = 0; i < cmdc; ++ i) {

		if(debug) {
		    System.out.println("i= " + i + " cmdv= " + cmdv[i] + 
			" trim= [" + cmdv[i].trim() + "]" + " len= " +
			cmdv[i].trim().length());
		}

		mark[i] = 0;

		if(cmdv[i].trim().length() == 0) {
		    mark[i] = -1;
		    continue;
		}

		// Only the first two characters are compared; a one-character token is taken whole.
		String ss = cmdv[i].substring(0, Math.min(2, cmdv[i].length()));

		if(ss.equals("eq")) {
		    hasSys = true;
		    sys = EQ;
		    mark[i] = 1;
		} 
		
		if(ss.equals("ec")) {
		    hasSys = true;
		    sys = EC;
		    mark[i] = 1;
		} 
		
		if(ss.equals("ga")) {
		    hasSys = true;
		    sys = GA;
		    mark[i] = 1;
		} 
		
		if(ss.equals("sg")) {
		    hasSys = true;
		    sys = SG;
		    mark[i] = 1;
		} 
		
		else if(cmdv[i].charAt(0) == 'j') {
		    hasEpoch = true;
		    cepoch = cmdv[i];
		    mark[i] = 1;
		}
		
		else if(cmdv[i].charAt(0) == 'b') {
		    hasEpoch = true;
		    cepoch = cmdv[i];
		    mark[i] = 1;
		}
	    }

	    int nsub = 0;
	    for(int i = 0; i < cmdc; ++ i){
		if(mark[i] == 0) {
		    ++ nsub;
		}
	    }

	    if(debug){
		System.out.println("nsub= " + nsub);
	    }

	    // Longitude and latitude need at least one part each.
	    if(nsub < 2) {
		throw new IOException("There are less than two argument.");
	    }

	    for(int i = 0; i < cmdc; ++ i) {
		if(mark[i] == 0) {
		    for(int j = 0; j < cmdv[i].length(); ++ j) {
			char c = cmdv[i].charAt(j);
			if(Character.isDigit(c) 
			|| c == 'h' || c == 'm' || c == 's' 
			|| c == 'd' || c == ':' || c == '+' 
			|| c == '-' || c == '.') {
			} else {
			    throw new IOException("Invalid caracters in the string.");
			}
		    }
		}
	    }

	    // A part must start with a sign, dot or digit, so "h12" is rejected.
	    for(int i = 0; i < cmdc; ++ i) {
		if(mark[i] == 0) {
		    char c = cmdv[i].charAt(0);
		    if(c == '-'
		    || c == '+' || c == '.' || Character.isDigit(c)) {
		    } else {
			throw new IOException("Substring starts with a non-numeric.");
		    }
		}
	    }

	    int fmt = UNK;

	    if(debug) {
		System.out.println("nsub= " + nsub);
	    }

	    // Two parts mean each holds a whole value, in decimal degrees or sexagesimal.
	    if(nsub == 2) {

		//  assume decimal degrees

		for(int i = 0; i < cmdc; ++ i) {
		    if(mark[i] == 0) {
			char c;
			boolean h = false;
			boolean d = false;
			for(int j = 0; j < cmdv[i].length(); ++ j) {
			    c = cmdv[i].charAt(j);
			    if(c == 'h' || c == 'm' || c == 's' 
			    || c == 'd' || c == ':') {
				// fmt is not reset between parts, so once any part is sexagesimal the later parts
				// are placed by their letters too.
				fmt = SEX;
				if(c == 'h') {
				    h = true;
				}
				if(c == 'd') {
				    d = true;
				}
			    }
			}

			//  in sexagesimal format, 'h' marks the longitude and 'd' the latitude

			if(fmt == SEX) {
			    // Colon-only parts carry neither letter and are placed in order.
			    if(h) {
				clon = cmdv[i];
			    } else if(d) {
				clat = cmdv[i];
			    } else if(clon == null) {
				clon = cmdv[i];
			    } else {
				clat = cmdv[i];
			    }
			} else {
			    // For decimal input the first part is longitude, the second latitude.
			    if(clon == null) {
			        clon = cmdv[i];
			    } else {
			        clat = cmdv[i];
			    }
			}
		    }
		}

		//  if fmt is undefined, it is decimal degrees

		if(fmt == UNK) {

		    fmt = DD;

		    double d = 0.0;

		    try {
			d = Double.valueOf(clon).doubleValue();
			if(debug) {
			    System.out.println("clon= " + clon + " d= " + d);
			}

		    } catch(NumberFormatException nfe) {
			if(debug) {
			    System.out.println("NumberFormatException: " + nfe);
			}
			fmt = SEX;
		    }

		    // A magnitude past 720 is read as sexagesimal digits; 123456 goes to sex2Deg.
		    if(d < -720.0D || d > 720.0D) {
			fmt = SEX;
		    }
		}
	    } else {

		// Three or more parts: longitude takes parts while their level keeps rising, latitude
		// takes the rest.
		fmt = SEX;

		//  check the string to determine the level of the first

		int level = BEGIN;
		int prev  = BEGIN;
		int abort = 0;
		int nskip = 0;
		int ii    = 0;
		int jj    = 0;
		char c;

		for(ii = 0; ii < cmdc; ++ ii) {

		    if(debug){
			System.out.println("i= " + ii + " cmdv= " + cmdv[ii]);
		    }

		    if(mark[ii] == 0) {

			// Afterwards level reflects the last unit letter seen, and nskip is 0 only if the part
			// ends with one.
			for(jj = 0; jj < cmdv[ii].length(); ++ jj) {
			    nskip = 1;
			    c = cmdv[ii].charAt(jj);
			    if(c == 'h' || c == 'd') {
				level = DEG;
				nskip = 0;
			    } else if(c == 'm') {
				level = MIN;
				nskip = 0;
			    } else if(c == 's') {
				level = SEC;
				nskip = 0;
			    }

			    if(c == ',' || c ==';' || c == '|') {
				StringBuffer  sb = new StringBuffer(cmdv[ii]);
				sb.setCharAt(jj,' ');
				cmdv[ii] = sb.toString();
				abort = 1;
			    }
			}

			if(debug) {
			    System.out.println("level= " + level + 
			    " prev= " + prev + " blank= " + nskip);
			}

			// A part ending in a unit letter at the level already reached starts the latitude;
			// stepping ii back makes the latitude loop begin with it.
			if(level == prev && nskip == 0) {
			    -- ii;
			    break;
			}

			// An unlabelled part is taken as the next component.
			if(level == prev) {
			    ++ level;
			}

			// A part ending in a unit letter is one component ("187d" would parse as a double).
			if(nskip != 0) try {
			    double d = Double.valueOf(cmdv[ii]).doubleValue();
			    // Large values pack several components into one part: 1234 counts two levels,
			    // 123456 three.
			    if(d > 99.D) {
				++ level;
			    }

			    if(d > 9999.D) {
				++ level;
			    }

			    if(debug){
				System.out.println("d= " + d);
			    }
			} catch(NumberFormatException  nfe) {
			    if( debug ){
				System.out.println("NumberFormatException: " + nfe);
			    }
			}

			// A part that does not advance the level ends the longitude.
			if(level <= prev) {
			    -- ii;
			    break;
			}

			if(clon == null) {
			    clon = cmdv[ii];
			} else {
			    clon = clon.concat(cmdv[ii]);
			}

			clon = clon.concat(" ");

			if(debug){
			    System.out.println("clon= " + clon);
			}

			prev = level;

			if(level >= SEC) {
			    break;
			} else if(abort == 1) {
			    break;
			}
		    }
		}

		// Without a break above, ii equals cmdc and clat stays null, which the check below
		// rejects.
		for(jj = (ii + 1); jj < cmdc; ++ jj) {
		    if(mark[jj] == 0){
			if(clat == null) {
			    clat = cmdv[jj];
			} else {
			    clat = clat.concat(cmdv[jj]);
			}
			clat = clat.concat(" ");
		    }
		}

		if(debug){
		    System.out.println("clat= " + clat);
		}
		
	    }

	    if(debug){
		System.out.println("fmt= " + fmt);
	    }

	    //  coordinates are parsed

	    csys = sysname[sys];
	    cfmt = fmtstring[fmt];

	    if(debug){
		System.out.println("csys= " + csys + " cfmt= " + cfmt);
	    }

	    if(cfmt.equals("unk") || clon == null || clat == null) {
		throw new IOException("undefined coordinate or unknown format");
	    }

	    //  convert to decimal degrees

	    if(cfmt.equals("sex")) {
	        double[] dd = CoordFmt.sex2Deg(clon, clat);
		lon = dd[0];
		lat = dd[1];
	    } else if(cfmt.equals("ddc") ) {
		lon = Double.valueOf(clon).doubleValue();
		lat = Double.valueOf(clat).doubleValue();
	    }

	    //  map the coordinate system and epoch to the system code

	    char epc = cepoch.charAt(0);


	    // Combined codes: equatorial J 0, B 1; ecliptic J 2, B 3; galactic 4; supergalactic 5.
	    if(csys.equals("eq") 
	    || csys.equals("EQ") 
	    || csys.equals("equ")
	    || csys.equals("EQU")) {

		if(epc == 'j' || epc == 'J') {
		    sys = 0;
		} else if(epc == 'b' || epc == 'B') {
		    sys = 1;
		}
	    }

	    if(csys.equals("ec") 
	    || csys.equals("EC") 
	    || csys.equals("ecl") 
	    || csys.equals("ECL")) {

		if(epc == 'j' || epc == 'J') {
		    sys = 2;
		} else if(epc == 'b' || epc == 'B') {
		    sys = 3;
		}
	    }

	    if(csys.equals("ga") 
	    || csys.equals("GA")
	    || csys.equals("gal") 
	    || csys.equals("GAL")) {
		sys =  4;
	    }

	    if(csys.equals("sg") 
	    || csys.equals("sga") 
	    || csys.equals("SGA")
	    || csys.equals("sgal") 
	    || csys.equals("SGAL")) {
		sys =  5;
	    }

	   // The epoch number follows the prefix letter: "b1950" gives 1950.0.
	   epoch = Double.valueOf(cepoch.substring(1)).doubleValue();
	   return 0;

	} catch(Exception e) {
	    errMsg = e.getMessage();
	    throw new IOException(errMsg);
        }
    }

    /**
     * 0 after a successful parse or lookup; a failed lookup throws from the constructor instead.
     */
    public int getStatus() {
	return istatus;
    }

    public String getErrMsg() {
	return errMsg;
    }

    /**
     * Returns null when SkyCoord rejects the values.
     */
    public SkyCoord getSkyCoord() {

	SkyCoord skyCoord = null;

	try {
	    skyCoord = new SkyCoord(lon, lat, sys, epoch);
	} catch(SkyCoordException e) {
	}

	return skyCoord;
    }

    public String getClon() {
	return clon;
    }

    public String getClat() {
	return clat;
    }

    public String getCsys() {
	return csys;
    }

    public String getCepoch() {
	return cepoch;
    }

    public String getCfmt() {
	return cfmt;
    }

    public double getLon() {
	return lon;
    }

    public double getLat() {
	return lat;
    }

    public boolean hasSys() {
	return hasSys;
    }

    public boolean hasEpoch() {
	return hasEpoch;
    }

    /**
     * The combined code 0 to 5 once parsing or lookup succeeded.
     */
    public int getSys() {
	return sys;
    }

    public double getEpoch() {
	return epoch;
    }

     /**
      * Parses a sample and prints it in its own system and in galactic, code 4.
      */
     public static void main(String[] args) {

	String s = "00h42m44.32s +41d16m08.5s eq j2000";

	ParseCoord parseCoord = null;

	try {

	    parseCoord = new ParseCoord(s);

	    String clon  = parseCoord.getClon();
	    String clat  = parseCoord.getClat();
	    String csys  = parseCoord.getCsys();
	    String cfmt  = parseCoord.getCfmt();
	    String cepoch = parseCoord.getCepoch();
	    double lon   = parseCoord.getLon();
	    double lat   = parseCoord.getLat();
	    int    sys   = parseCoord.getSys();
	    double epoch = parseCoord.getEpoch();

	    System.out.println("clon= " + clon + " clat= " + clat);
	    System.out.println("csys= " + csys + " cfmt= " + cfmt);
	    System.out.println("cepoch= " + cepoch);
	    System.out.println("lon= " + lon + " lat= " + lat);
	    System.out.println("sys= " + sys + " epoch= " + epoch);


	    SkyCoord skyCoord = parseCoord.getSkyCoord();

	    System.out.println("getSkyCoord");

	    System.out.println("lon= " + skyCoord.lon(sys, epoch));
	    System.out.println("lat= " + skyCoord.lat(sys, epoch));


	    System.out.println("clon= " + skyCoord.clon(3,sys, epoch));
	    System.out.println("clat= " + skyCoord.clat(3,sys, epoch));


	    System.out.println("glon= " + skyCoord.lon(4));
	    System.out.println("glat= " + skyCoord.lat(4));

	} catch(Exception ie) {
	    System.out.println("Exception: " + ie.getMessage());
	}

    }

}
