/*
 * Holds a fixed, built-in table of VizieR catalog identifiers paired with readable descriptions,
 * filled once in the constructor. Two parallel vectors store the pairs, so the same index reads
 * the identifier from one vector and its description from the other. Callers size their loops with
 * getCount and fetch each pair by index. The list has 48 entries, from index 0 ("I/131A") to 47
 * ("B/hst"), in insertion order rather than sorted order.
 */
package irsa.oasis.archive;

import java.util.Vector;

/**
 * Provide a list of catalogs available from Vizier.
 */
public class VizierCatalogList {

    /**
     * Entry i here belongs with entry i of descs, so pairs must always be added together and in
     * the same order; capacity starts at 10 and grows by 10.
     */
    private Vector catalogs = new Vector(10, 10);
    /**
     * Descriptions, aligned index for index with catalogs.
     */
    private Vector descs = new Vector(10, 10);


    /**
     * Instanciate a Vizier catalog list.
     */
    public VizierCatalogList() {

        // Entries are grouped by the leading section of the identifier (I, II, III, V, VII, VIII,
        // IX, B), but within a group the order is as written; for example I/271 comes before
        // I/239. Inserting a pair anywhere but the end shifts the index of every later entry.
        catalogs.add("I/131A");
        descs.add("SAO Star Catalog J2000 (SAO Staff 1966; USNO, ADC 1990)");

        catalogs.add("I/146");
        descs.add("Positions and Proper Motions - North (Roeser+, 1988)");

        catalogs.add("I/193");
        descs.add("Positions and Proper Motions - South (Bastian+ 1993)");

        catalogs.add("I/220");
        descs.add("The HST Guide Star Catalog, Version 1.1 (Lasker+ 1992)");

        catalogs.add("I/254");
        descs.add("The HST Guide Star Catalog, Version 1.2 (Lasker+ 1996)");

        catalogs.add("I/255");
        descs.add("The HST Guide Star Catalog, Version GSC-ACT (Lasker+ 1996-99)");

        catalogs.add("I/271");
        descs.add("The GSC 2.2 Catalogue (STScI, 2001)");

        catalogs.add("I/239");
        descs.add("The Hipparcos and Tycho Catalogues (ESA 1997)");

        catalogs.add("I/259");
        descs.add("The Tycho-2 Catalogue (Hog+ 2000)");

        catalogs.add("I/250");
        descs.add("The Tycho Reference Catalogue (Hog+ 1998)");

        catalogs.add("I/268");
        descs.add("UCAC1 Catalogue (Zacharias+ 2000)");

        catalogs.add("I/284");
        descs.add("The USNO-B1.0 Catalog (Monet+ 2003)");

        catalogs.add("I/252");
        descs.add("The USNO-A2.0 Catalogue (Monet+ 1998)");

        catalogs.add("I/243");
        descs.add("The PMM USNO-A1.0 Catalogue (Monet 1997)");

        catalogs.add("I/280A");
        descs.add("All-sky Compiled Catalogue of 2.5 million stars (Kharchenko 2001)");

        catalogs.add("I/270");
        descs.add("Catalog of Positions of IR Stellar Sources (CPIRSS) (Hindsley+ 1994)");

        catalogs.add("I/237");
        descs.add("The Washington Visual Double Star Catalog, 1996.0 (Worley+, 1996)");

        catalogs.add("II/246");
        descs.add("2MASS All-Sky Catalog of Point Sources (Cutri+ 2003)");

        catalogs.add("II/125");
        descs.add("IRAS catalogue of Point Sources, Version 2.0 (IPAC 1986)");

        catalogs.add("II/156A");
        descs.add("IRAS Faint Source Catalog, |b| > 10, Version 2.0 (Moshir+ 1989)");

        catalogs.add("II/126");
        descs.add("IRAS Serendipitous Survey Catalog (IPAC 1986)");

        catalogs.add("II/225");
        descs.add("Catalog of Infrared Observations, Edition 5 (Gezari+ 1999)");

        catalogs.add("II/214A");
        descs.add("Combined General Catalogue of Variable Stars (Kholopov+ 1998)");

        catalogs.add("II/219");
        descs.add("New Catalogue of Suspected Variable Stars Supplement (Kazarovets+ 1998)");

        catalogs.add("II/215");
        descs.add("uvby-beta Catalogue (Hauck+ 1997)");

        catalogs.add("III/135A");
        descs.add("Henry Draper Catalogue and Extension (Cannon+ 1918-1924; ADC 1989)");

        catalogs.add("III/31B");
        descs.add("Michigan catalogue for the HD stars, vol. 1 (Houk+, 1975)");

        catalogs.add("III/51B");
        descs.add("Michigan Catalogue of HD stars, Vol.2 (Houk, 1978)");

        catalogs.add("III/80");
        descs.add("Michigan Catalogue of HD stars, Vol.3 (Houk, 1982)");

        catalogs.add("III/133");
        descs.add("Michigan Catalogue of HD stars, Vol.4 (Houk+, 1988)");

        catalogs.add("III/214");
        descs.add("Michigan Catalogue of HD stars, Vol.5 (Houk+, 1999)");

        catalogs.add("V/50");
        descs.add("Bright Star Catalogue, 5th Revised Ed. (Hoffleit+, 1991)");

        catalogs.add("V/70A");
        descs.add("Nearby Stars, Preliminary 3rd Version (Gliese+ 1991)");

        catalogs.add("V/107");
        descs.add("MSX5C Infrared Point Source Catalog (Egan+ 1999)");

        catalogs.add("V/98");
        descs.add("MSX Infrared Astrometric Catalog (Egan+ 1996)");

        // Group VII holds nine pairs, indices 35 to 43, after the four V entries at 31 to 34.
        catalogs.add("VII/26D");
        descs.add("Uppsala General Catalogue of Galaxies (UGC) (Nilson 1973)");

        catalogs.add("VII/118");
        descs.add("NGC 2000.0 (Sky Publishing, ed. Sinnott 1988)");

        catalogs.add("VII/145");
        descs.add("Nearby Galaxies Catalogue (NBG) (Tully 1988)");

        catalogs.add("VII/155");
        descs.add("Third Reference Cat. of Bright Galaxies (RC3) (de Vaucouleurs+ 1991)");

        catalogs.add("VII/16");
        descs.add("Reference Catalogue of Bright Galaxies (RC1; de Vaucouleurs+ 1964)");

        catalogs.add("VII/173");
        descs.add("Catalogue of Seyfert Galaxies (Lipovetsky+, 1988)");

        catalogs.add("VII/1B");
        descs.add("Revised New General Catalogue (Sulentic+, 1973)");

        catalogs.add("VII/224");
        descs.add("Quasars and Active Galactic Nuclei (10th Ed.) (Veron+ 2001)");

        catalogs.add("VII/62A");
        descs.add("Morphological Cat. of Gal. (MCG) (Vorontsov-Velyaminov+, 1962-1974)");

        catalogs.add("VIII/65");
        descs.add("1.4GHz NRAO VLA Sky Survey (NVSS) (Condon+ 1998)");

        catalogs.add("IX/10A");
        descs.add("ROSAT All-Sky Bright Source Catalogue (1RXS) (Voges+ 1999)");

        catalogs.add("IX/29");
        descs.add("ROSAT All-Sky Survey Faint Source Catalog (Voges+ 2000)");

       	// Last pair, at index 47; getCount returns 48 once the constructor finishes.
       	catalogs.add("B/hst");
       	descs.add("HST Archived Exposures Catalog (STScI, 2003)");
     }


    /**
     * for testing a list of available catalogs is printed to screen.
     * @param args not used
     */
    public static void main(String[] args) {

        // Prints every pair together with its index, which shows which index each identifier maps
        // to.
        VizierCatalogList x = new VizierCatalogList();
        int count = x.getCount();
        System.out.println("count = " + count);

        for (int i = 0; i < count; i++) {
            System.out.println("\n\nCatalog " + i + ":");
            System.out.println(x.getCatalogName(i));
            System.out.println(x.getDescription(i));
        }

    }


    /**
     * Get a count of available catalogs.
     * @return the count of catalogs
     */
    public int getCount() {
        // Both vectors have the same length, so this also counts descriptions; valid indices run
        // from 0 to this value minus 1.
        return catalogs.size();
    }


    /**
     * Get the description of the catalog for the given index.
     * @param i index
     * @return the description of the catalog at index <i>i</i>
     */
    public String getDescription(int i) {
        // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index below 0 or at or
        // beyond getCount.
        return (String) descs.elementAt(i);
    }


    /**
     * Get the official name of a catalog for the given index.
     * @param i index
     * @return the catalog name for the index
     */
    public String getCatalogName(int i) {
        // Returns catalog-level identifiers; for example, index 19 gives "II/156A".
        // VizierDataDictionary's own main passes a table-level name, "II/156A/main".
        return (String) catalogs.elementAt(i);
    }
}
