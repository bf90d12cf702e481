/*
 * Sets a LabelParam's epoch and system code together, and gives an empty epoch string for codes 4
 * and 5, where the epoch does not apply.
 */
package irsa.oasis.display;

/**
 * The system and epoch strings ("eq"/"ec"/"gal"/"sgal", "j2000.0"/"b1950.0") of a system code
 * and epoch, as ParseCoord and CoordHistory read them; galactic and supergalactic have no epoch.
 */
public class CsysFmt extends LabelParam {

	public void sys2Csys(int csys, double epoch) {
		setEpoch(epoch);
		setSys(csys);
	}

	public String getCepoch() {
		return (getSys() == 4 || getSys() == 5) ? "" : super.getCepoch();
	}
}
