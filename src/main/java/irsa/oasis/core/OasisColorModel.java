/*
 * Builds an 8-bit, 256-entry IndexColorModel from a chosen colour table and an optional display
 * range. setTable expands a table's few control points into full 256-level red, green and blue int
 * arrays by linear interpolation, then packs them into byte arrays and a new model. setRange
 * re-reads those int arrays to stretch a sub-range of pixel values over the whole table. setTable
 * must run first: until then getColorModel returns null and the int arrays hold zeros.
 */
package irsa.oasis.core;

import java.awt.image.IndexColorModel;

public class OasisColorModel {
	private IndexColorModel indexModel;
	/**
	 * Length of every per-level array and entry count of the built model, matching its 8 bits per
	 * pixel.
	 */
	private int n_greylevel=256;		//Number of grey level

	/**
	 * Control-point positions on the 0..255 level axis; each colour table paired with one of these
	 * in setTable has the same length, element i giving the colour at level dn[i].
	 */
	private int[] dn0={0,255};
	private int[] dn2={0,17,34,51,68,85,102,119,136,153,170,187,204,221,238,255};
	private int[] dn3={0,25,40,55,70,90,110,130,150,175,200,225,255};


	private int[] red_tbl0={0,255};
	private int[] grn_tbl0={0,255};
	private int[] blue_tbl0={0,255};

	private int[] red_tbl1={255,0};
	private int[] grn_tbl1={255,0};
	private int[] blue_tbl1={255,0};

	private int[] red_tbl4={0,  0,  0,  0,  0,  0,  0, 20, 135,
			210, 240, 255, 240, 255, 255, 255 };
	private int[] grn_tbl4={0,  0, 20, 63, 112, 162, 210, 255,
			240, 205, 135,  20,  0,   85, 170, 255 };
	private int[] blue_tbl4={0, 95, 175, 250, 255, 175, 90, 30,
			0,   0,   0,   0,    0,   85, 170, 255 };


	private int[] red_tbl5= {255, 255, 255, 240, 255, 240, 210, 135,
			20,  0,  0,  0,  0,  0,  0,  0};
	private int[] grn_tbl5={255, 170,  85,   0, 20, 135, 205, 240,
			255, 210, 162, 112, 63, 20,  0,  0 };
	private int[] blue_tbl5={255, 170,  85,   0,  0,  0,  0, 0,
			30,  90, 175, 255, 250, 175, 95,  0 };

	private int[] red_tbl6={  0,  0,  0,  0,  0,  0,  0,  0,
			0,  0,  0, 20, 210, 240, 240, 255  };
	private int[] grn_tbl6={  0,  0,  0, 10,  20,  41,  63,  83,
			112, 137, 162, 255, 205, 135, 0, 255  };
	private int[] blue_tbl6={ 0, 47,  95, 140, 175, 212, 250, 252,
			255, 212, 175,  30,  0,  0,   0, 255  };

	private int[] red_tbl7={255, 255, 255, 255, 255, 255, 255, 255,
			224, 192, 160, 128,  96, 64 , 32,  0 };
	private int[] grn_tbl7={  0,  32,  64,  96, 128, 160, 192, 224,
			224, 192, 160, 128,  96, 64 , 32,  0};
	private int[] blue_tbl7={ 0,  32,  64,  96, 128, 160, 192, 224,
			255, 255, 255, 255, 255, 255, 255, 255};

	private int[] red_tbl8={0,255};
	private int[] grn_tbl8={0,0};
	private int[] blue_tbl8={0,0};

	private int[] red_tbl9={0,0};
	private int[] grn_tbl9={0,255};
	private int[] blue_tbl9={0,0};

	private int[] red_tbl10={0,0};
	private int[] grn_tbl10={0,0};
	private int[] blue_tbl10={0,255};

	private int[] red=null;		//int array of red color table
	private int[] grn=null;		//int array of green color table
	private int[] blu=null;		//int array of blue color table

	private byte[] red_byte=null;		//  byte array of red color table
	private byte[] grn_byte=null;		// byte array of green color table
	private byte[] blu_byte=null;		// byte array of blue color table
	private byte[] alpha_byte=null;		// byte array of alpha value

	private int color_tbl=0;	// Color table(0:grey scale)
	private int min;			// minimum value of the range
	private int max;			// maximum value of the range

	/**
	 * Maps an output level to the source level when the byte arrays are rebuilt; the constructor
	 * makes it the identity, so no reordering happens.
	 */
	private int[] index=new int[256];		// index table


	/*
	 * OasisColorModel()
	 * constructor: allocate the color table arrays (opaque alpha, identity index)
	 */
	public OasisColorModel(){

		min=0; max=255;

		// initialize the color tables
		red=new int[n_greylevel];
		grn=new int[n_greylevel];
		blu=new int[n_greylevel];
		red_byte=new byte[n_greylevel];
		grn_byte=new byte[n_greylevel];
		blu_byte=new byte[n_greylevel];
		alpha_byte=new byte[n_greylevel];

		for(int i=0;i<n_greylevel;i++) {
			// Alpha 255 makes every entry fully opaque.
			alpha_byte[i]=(byte)255;
			index[i]=i;
		}
	}


	/*
	 * setTable(int)
	 * set color table with the specified ID.
	 * ID = 0   : grey scale(default)
	 *    = 1   : reverse grey scale
	 *    = 2-5 : multi-segment color tables
	 *    = 6   : red
	 *    = 7   : green
	 *    = 8   : blue
	 * Any other ID falls back to grey scale.
	 */
	public synchronized void setTable(int color_tbl){
		this.color_tbl = color_tbl;

		int[] tmpdn = null;
		int[] tmpred = null;
		int[] tmpgrn = null;
		int[] tmpblue = null;

		int tmpmax = 0;

		// IDs 2 to 5 use the tbl4 to tbl7 arrays on the sixteen-point axis; every other ID uses
		// the two-point axis dn0.
		switch(this.color_tbl){
		case 0:
			tmpdn = dn0;
			tmpred = red_tbl0;
			tmpgrn = grn_tbl0;
			tmpblue = blue_tbl0;
			break;
		case 1:
			tmpdn = dn0;
			tmpred = red_tbl1;
			tmpgrn = grn_tbl1;
			tmpblue = blue_tbl1;
			break;
		case 2:
			tmpdn = dn2;
			tmpred = red_tbl4;
			tmpgrn = grn_tbl4;
			tmpblue = blue_tbl4;
			break;
		case 3:
			tmpdn = dn2;
			tmpred = red_tbl5;
			tmpgrn = grn_tbl5;
			tmpblue = blue_tbl5;
			break;
		case 4:
			tmpdn = dn2;
			tmpred = red_tbl6;
			tmpgrn = grn_tbl6;
			tmpblue = blue_tbl6;
			break;
		case 5:
			tmpdn = dn2;
			tmpred = red_tbl7;
			tmpgrn = grn_tbl7;
			tmpblue = blue_tbl7;
			break;
		case 6:
			tmpdn = dn0;
			tmpred = red_tbl8;
			tmpgrn = grn_tbl8;
			tmpblue = blue_tbl8;
			break;
		case 7:
			tmpdn = dn0;
			tmpred = red_tbl9;
			tmpgrn = grn_tbl9;
			tmpblue = blue_tbl9;
			break;
		case 8:
			tmpdn = dn0;
			tmpred = red_tbl10;
			tmpgrn = grn_tbl10;
			tmpblue = blue_tbl10;
			break;
		default:
			tmpdn = dn0;
			tmpred = red_tbl0;
			tmpgrn = grn_tbl0;
			tmpblue = blue_tbl0;
			break;
		}

		tmpmax = tmpdn.length;

		// linear interpolation between the table's control points
		for(int i=1;i<tmpmax;i++){
			// Change per level within segment i; for ID 0 the single segment 0..255 rises by 255,
			// so the slope is 1 and red[j] equals j.
			double redSlope = (double)(tmpred[i]-tmpred[i-1])/(tmpdn[i]-tmpdn[i-1]);
			double grnSlope = (double)(tmpgrn[i]-tmpgrn[i-1])/(tmpdn[i]-tmpdn[i-1]);
			double bluSlope = (double)(tmpblue[i]-tmpblue[i-1])/(tmpdn[i]-tmpdn[i-1]);
			
			// Both ends are inclusive, so a shared point such as level 17 is written by two
			// segments with the same control value. For ID 2, segment 1 covers levels 0..17 with
			// blue going from 0 to 95, a slope of about 5.59, so level 9 gets 50.29, stored as 50
			// because the cast truncates.
			for(int j=tmpdn[i-1];j<=tmpdn[i];j++){
				
				double redValue = redSlope*(j-tmpdn[i-1])+tmpred[i-1];
				if(redValue>255) redValue = 255;
				else if(redValue<0) redValue = 0;
				red[j] = (int)redValue;
				red_byte[j] = (byte)redValue;

				double grnValue = grnSlope*(j-tmpdn[i-1])+tmpgrn[i-1];
				if(grnValue>255) grnValue = 255;
				else if(grnValue<0) grnValue = 0;
				grn[j] = (int)grnValue;
				grn_byte[j] = (byte)grnValue;

				double bluValue = bluSlope*(j-tmpdn[i-1])+tmpblue[i-1];
				if(bluValue>255) bluValue = 255;
				else if(bluValue<0) bluValue = 0;
				blu[j] = (int)bluValue;
				blu_byte[j] = (byte)bluValue;
				
			}
		}
		// Rebuilds the bytes through index, replacing those written above and dropping any earlier
		// setRange stretch, so setRange has to be called again after a table change. The cast
		// keeps the low 8 bits, which IndexColorModel reads as unsigned, so 200 stays 200.
		for(int i=0;i<256;i++){
			red_byte[i]=(byte)(red[index[i]]);
			grn_byte[i]=(byte)(grn[index[i]]);
			blu_byte[i]=(byte)(blu[index[i]]);
		}

		// A new model is made on each call, so callers must fetch it again through getColorModel.
		this.indexModel = new IndexColorModel(8, n_greylevel, red_byte, grn_byte, blu_byte, alpha_byte);
	}

	/*
	 * getTable()
	 * return current color table ID.
	 */
	public int getTable(){
		return this.color_tbl;
	}


	public void setRange(int mini,int maxi){
		// The full range maps level i straight to table entry i.
		if(mini==0 && maxi==255){
			for(int i=0;i<n_greylevel;i++ ){
				red_byte[i]=(byte)red[i];
				grn_byte[i]=(byte)grn[i];
				blu_byte[i]=(byte)blu[i];
			}
		}else{
			int tmp;
			// Spreads mini..maxi over 255 entries: with mini 50 and maxi 150 the factor is 2.55,
			// so level 100 gives 127.5+0.5, cast to entry 128, while levels below 50 clamp to
			// entry 0 and those above 150 to 255.
			double d=(double)255/(maxi-mini);
			for(int i=0;i<256;i++){
				tmp=(int)((i-mini)*d+0.5);
				if(tmp>255) tmp=255;
				if(tmp<0) tmp=0;

				red_byte[i]=(byte)red[tmp];
				grn_byte[i]=(byte)grn[tmp];
				blu_byte[i]=(byte)blu[tmp];
			}
		}
		indexModel = new IndexColorModel(8, n_greylevel, red_byte, grn_byte, blu_byte, alpha_byte);
	}


	/**
	 * Returns the field itself, so writes by the caller change what later setRange calls read.
	 */
	public int[] getRedArr(){
		return red;
	}

	public int[] getGreenArr(){
		return grn;
	}

	public int[] getBlueArr(){
		return blu;
	}

	public IndexColorModel getColorModel(){
		return this.indexModel;
	}

}
