package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MolecularWeightCanvas extends Canvas {

	
public final void paint(Graphics g) {
	
	}
public static void drawMolecularWeight(Graphics g) {
	double[] atm_wt = new double[104];
	String[] atm_nm = new String[104];
	String[] spcl = new String[29];
	String[] c_array = new String[1001];
	String[] frml = new String[101];
	int[] fs = new int[101] ;
	int[] fe = new int[101] ;
	int[] mlr = new int[101];
	String bracket= "";
	String test = "False";
	
	String tmp="",bra="",brb="";
	String l1= "", l2= "";
	double total_mol = 0;
	double mol_temp = 0, sum = 0;
	int i = 1;
	int cpt = 0, cptb = 0;
	boolean ldHas = false, hdHas = false;
	int l_mass = 0;
	String a = "";
	
	
	
	
	atm_nm[ 1]="H";
	atm_nm[ 2]="He";
	atm_nm[ 3]="Li";
	atm_nm[ 4]="Be";
	atm_nm[ 5]="B";
	atm_nm[ 6]="C";
	atm_nm[ 7]="N";
	atm_nm[ 8]="O";
	atm_nm[ 9]="F";
	atm_nm[10]="Ne";
	atm_nm[11]="Na";
	atm_nm[12]="Mg";
	atm_nm[13]="Al";
	atm_nm[14]="Si";
	atm_nm[15]="P";
	atm_nm[16]="S";
	atm_nm[17]="Cl";
	atm_nm[18]="Ar";
	atm_nm[19]="K";
	atm_nm[20]="Ca";
	atm_nm[21]="Sc";
	atm_nm[22]="Ti";
	atm_nm[23]="V";
	atm_nm[24]="Cr";
	atm_nm[25]="Mn";
	atm_nm[26]="Fe";
	atm_nm[27]="Co";
	atm_nm[28]="Ni";
	atm_nm[29]="Cu";
	atm_nm[30]="Zn";
	atm_nm[31]="Ga";
	atm_nm[32]="Ge";
	atm_nm[33]="As";
	atm_nm[34]="Se";
	atm_nm[35]="Br";
	atm_nm[36]="Kr";
	atm_nm[37]="Rb";
	atm_nm[38]="Sr";
	atm_nm[39]="Y";
	atm_nm[40]="Zr";
	atm_nm[41]="Nb";
	atm_nm[42]="Mo";
	atm_nm[43]="Tc";
	atm_nm[44]="Ru";
	atm_nm[45]="Rh";
	atm_nm[46]="Pd";
	atm_nm[47]="Ag";
	atm_nm[48]="Cd";
	atm_nm[49]="In";
	atm_nm[50]="Sn";
	atm_nm[51]="Sb";
	atm_nm[52]="Te";
	atm_nm[53]="I";
	atm_nm[54]="Xe";
	atm_nm[55]="Cs";
	atm_nm[56]="Ba";
	atm_nm[57]="La";
	atm_nm[58]="Ce";
	atm_nm[59]="Pr";
	atm_nm[60]="Nd";
	atm_nm[61]="Pm";
	atm_nm[62]="Sm";
	atm_nm[63]="Eu";
	atm_nm[64]="Gd";
	atm_nm[65]="Tb";
	atm_nm[66]="Dy";
	atm_nm[67]="Ho";
	atm_nm[68]="Er";
	atm_nm[69]="Tm";
	atm_nm[70]="Yb";
	atm_nm[71]="Lu";
	atm_nm[72]="Hf";
	atm_nm[73]="Ta";
	atm_nm[74]="W";
	atm_nm[75]="Re";
	atm_nm[76]="Os";
	atm_nm[77]="Ir";
	atm_nm[78]="Pt";
	atm_nm[79]="Au";
	atm_nm[80]="Hg";
	atm_nm[81]="Tl";
	atm_nm[82]="Pb";
	atm_nm[83]="Bi";
	atm_nm[84]="Po";
	atm_nm[85]="At";
	atm_nm[86]="Rn";
	atm_nm[87]="Fr";
	atm_nm[88]="Ra";
	atm_nm[89]="Ac";
	atm_nm[90]="Th";
	atm_nm[91]="Pa";
	atm_nm[92]="U";
	atm_nm[93]="Np";
	atm_nm[94]="Pu";
	atm_nm[95]="Am";
	atm_nm[96]="Cm";
	atm_nm[97]="Bk";
	atm_nm[98]="Cf";
	atm_nm[99]="Es";
	atm_nm[100]="Fm";
	atm_nm[101]="Md";
	atm_nm[102]="No";
	atm_nm[103]="Lw";
	
	atm_wt[ 1]=1.00797;
	atm_wt[ 2]=	4.0026;
	atm_wt[ 3]=	6.939;
	atm_wt[ 4]=	9.0122;
	atm_wt[ 5]=	10.811;
	atm_wt[ 6]=	12.01115;
	atm_wt[ 7]=	14.0067;
	atm_wt[ 8]=	15.9994;
	atm_wt[ 9]=	18.9984;
	atm_wt[10]=	20.183;
	atm_wt[11]=	22.9898;
	atm_wt[12]=	24.312;
	atm_wt[13]=	26.9815;
	atm_wt[14]=	28.086;
	atm_wt[15]=	30.9738;
	atm_wt[16]=	32.064;
	atm_wt[17]=	35.453;
	atm_wt[18]=	39.948;
	atm_wt[19]=	39.102;
	atm_wt[20]=	40.08;
	atm_wt[21]=	44.956;
	atm_wt[22]=	47.9;
	atm_wt[23]=	50.942;
	atm_wt[24]=	51.996;
	atm_wt[25]=	54.9381;
	atm_wt[26]=	55.847;
	atm_wt[27]=	58.9332;
	atm_wt[28]=	58.71;
	atm_wt[29]=	63.54;
	atm_wt[30]=	65.37;
	atm_wt[31]=	69.72;
	atm_wt[32]=	72.59;
	atm_wt[33]=	74.9216;
	atm_wt[34]=	78.96;
	atm_wt[35]=	79.904;
	atm_wt[36]=	83.8;
	atm_wt[37]=	85.47;
	atm_wt[38]=	87.62;
	atm_wt[39]=	88.905;
	atm_wt[40]=	91.22;
	atm_wt[41]=	92.906;
	atm_wt[42]=	95.94;
	atm_wt[43]=	99;
	atm_wt[44]=	101.07;
	atm_wt[45]=	102.905;
	atm_wt[46]=	106.4;
	atm_wt[47]=	107.868;
	atm_wt[48]=	112.4;
	atm_wt[49]=	114.82;
	atm_wt[50]=	118.69;
	atm_wt[51]=	121.75;
	atm_wt[52]=	127.6;
	atm_wt[53]=	126.9044;
	atm_wt[54]=	131.3;
	atm_wt[55]=	132.905;
	atm_wt[56]=	137.34;
	atm_wt[57]=	138.91;
	atm_wt[58]=	140.12;
	atm_wt[59]=	140.907;
	atm_wt[60]=	144.24;
	atm_wt[61]=	145;
	atm_wt[62]=	150.35;
	atm_wt[63]=	151.96;
	atm_wt[64]=	157.25;
	atm_wt[65]=	158.924;
	atm_wt[66]=	162.5;
	atm_wt[67]=	164.930;
	atm_wt[68]=	167.26;
	atm_wt[69]=	168.934;
	atm_wt[70]=	173.04;
	atm_wt[71]=	174.97;
	atm_wt[72]=	178.49;
	atm_wt[73]=	180.948;
	atm_wt[74]=	183.85;
	atm_wt[75]=	186.2;
	atm_wt[76]=	190.2;
	atm_wt[77]=	192.2;
	atm_wt[78]=	195.09;
	atm_wt[79]=	196.967;
	atm_wt[80]=	200.59;
	atm_wt[81]=	204.37;
	atm_wt[82]=	207.19;
	atm_wt[83]=	208.98;
	atm_wt[84]=	210;
	atm_wt[85]=	210;
	atm_wt[86]=	222;
	atm_wt[87]=	223;
	atm_wt[88]=	226;
	atm_wt[89]=	227;
	atm_wt[90]=	232.038;
	atm_wt[91]=	231;
	atm_wt[92]=	238.03;
	atm_wt[93]=	237;
	atm_wt[94]=	242;
	atm_wt[95]=	243;
	atm_wt[96]=	247;
	atm_wt[97]=	249;
	atm_wt[98]=	251;
	atm_wt[99]=	254;
	atm_wt[100]=253;
	atm_wt[101]=256;
	atm_wt[102]=254;
	atm_wt[103]=257;
	
	
	
	
	spcl[ 0]="~";
	spcl[ 1]="!";
	spcl[ 2]="@";
	spcl[ 3]="#";
	spcl[ 4]="$";
	spcl[ 5]="%";
	spcl[ 6]="^";
	spcl[ 7]="&";
	spcl[ 8]="_";
	spcl[ 9]="+";
	spcl[10]="|";
	spcl[11]="\\";
	spcl[12]="[";
	spcl[13]="]";
	spcl[14]="{";
	spcl[15]="}";
	spcl[16]="<";
	spcl[17]=">";
	spcl[18]="?";
	spcl[19]="/";
	spcl[20]=",";
	spcl[21]=".";
	spcl[22]=":";
	spcl[23]=";";
	spcl[24]="'";
	spcl[25]="\"";
	spcl[26]="-";
	spcl[27]="=";
	spcl[28]="`";
	
	


		String flt = "";
		// Copies the input buffer from index 1 up to the '\f' terminator, so the buffer must
		// always contain one.
		for(i=1;AppConstants.charBufA[i]!='\f';i++){
			flt = flt + AppConstants.charBufA[i];
				}
		
		//No input.
		if (flt.equals("")) {
			g.setColor(0xff0000);
			g.drawString("Error:", 0, 2*Layout.lineHeight, Graphics.TOP | Graphics.LEFT);
			g.drawString("Empty formula", 0, 3*Layout.lineHeight, Graphics.TOP | Graphics.LEFT);
			return ;
			}

		
		flt = flt.trim();
		//Formula is too long.
		if (flt.length()>1000) {test = "True";}
		
		//c_array. Formula to single character
		for(i=1;i<=flt.length();i++){
			c_array[i] = flt.substring((i-1),i);
			if(" ".equals(c_array[i])){test = "True";}
			if ("*".equals(c_array[i])){
				//water of crystallization after '*', e.g. CuSO4*5H2O
				String flt2 = flt.substring(i,flt.length());
				// Water after '*' is counted as a multiple of H2O: "H2O" alone means 1, otherwise
				// the text before the last three characters is parsed as the count. For "5H2O": 5
				// × (2 × 1.00797 + 15.9994) = 90.0767. That part is then cut from the formula.
				// Anything else after '*' (nothing, no H2O, no number) rejects the formula.
				String f2 = flt2.equals("H2O")?"1":flt2.endsWith("H2O")?flt2.substring(0,flt2.length()-3):"";
				try {
				double d2 = Double.valueOf(f2).doubleValue();
				mol_temp = (d2)*(2*atm_wt[1]+atm_wt[8]);
				} catch (NumberFormatException e) {test = "True";}
				flt = flt.substring(0,flt.length()-flt2.length()-1);
				}
		}
		
		//Number of 100 or more found.
		for(i=100;i<=999;i++){
			// Any three-digit number rejects the formula, because counts and multipliers are read
			// as at most two digits.
			if(flt.indexOf(String.valueOf(i).toString())!=-1){test = "True"; break;}
		}

		
		
		//single character to c_array
		a = flt + "  ";
		for(i=1;i<=a.length();i++){
		    c_array[i] = a.substring(i-1,i);
		  	for(int i1=0;i1<=28;i1++){
		  		if(spcl[i1].equals(c_array[i])){test = "True"; break;}
		  	}
		  	
		  	// fs and fe hold 1-based positions of each '(' and ')'. The bracket string records
		  	// their order for the pairing check below.
		  	if("(".equals(c_array[i])){cpt++; fs[cpt] = i; bracket+="ap";}
			if(")".equals(c_array[i])){cptb++; fe[cptb] = i; bracket+="ch";}
			
			if (cpt>100 || cptb>100){test = "True";}
		 	}
		i = 1;
		// Does nothing if there are no parentheses (cpt is 0) or the formula was already rejected.
		while(i<=cpt && test.equals("True")==false){
			for (int i1=1;i1<=bracket.length();i1+=4){
				// Every four-character chunk must be "apch", so only flat, balanced pairs like
				// (..)(..) are accepted. Nested or unmatched parentheses reject the formula.
				if (i1+3>bracket.length() || (bracket.substring(i1-1,i1+3).equals("apch"))==false){test = "True";}
			}
			if (test.equals("True")) break;
			// Because fs is 1-based, as a 0-based index it points just past '('. The length
			// fe-fs-1 is exactly the text inside the pair.
			frml[i]=a.substring(fs[i],fs[i]+(fe[i]-fs[i])-1);
				ldHas=false; hdHas=false;
				for(int i2=0;i2<=9;i2++){
					String s = String.valueOf(i2).toString(),t;
					t = s.trim();
					// fe[i] as a 0-based index is the character after ')'. One or two digits there
					// become the group multiplier, and none gives -1.
					if (t.equals(a.substring(fe[i],fe[i]+1))){ldHas=true; break;}
				}
				for(int i2=0;i2<=9;i2++){
					String s = String.valueOf(i2).toString(),t;
					t = s.trim();
					if (t.equals(a.substring(fe[i]+1,fe[i]+2))){hdHas=true; break;}
				}	
				if(ldHas==true && hdHas==true){
					mlr[i] = Integer.parseInt(a.substring(fe[i],fe[i]+2));
				}
				if(ldHas==true && hdHas==false){
					mlr[i] = Integer.parseInt(a.substring(fe[i],fe[i]+1));
				}
				if(ldHas==false){
					mlr[i] = -1;
				}
			i = i + 1;
		}
		
		//c_array after removing the (+digit+)
		i = 1;

		// Blanks each group and its multiplier digits out of c_array, so that frml[0] keeps only
		// the atoms outside parentheses.
		while(i<=a.length() && test.equals("True")==false){
			for(int j=1;j<=cpt;j++){
				String t =  String.valueOf(mlr[j]).toString().trim();
				if(mlr[j]==-1)t="";
				if (i>=fs[j] && i<=fe[j]+t.length()) {
					c_array[i]="";
				}
			}
		i++;
		}
		
		i = 1;
		//c_array to frml[0].
		while(i<=a.length() && test.equals("True")==false){
			tmp = tmp + c_array[i];
			i++;
			}
		frml[0] = tmp;
		// Atoms outside any group count once.
		mlr[0] = 1;
		
		for(i=1;i<=cpt;i++){
			if (test.equals("True")) break;
			// A group with no multiplier counts once.
			if (mlr[i] == -1){mlr[i] = 1;}
		}

		
		for(int i2=0;i2<=cpt;i2++){
			if (test.equals("True")) break;
			String tt = frml[i2] + "  ";
		  	for(int i1=1;i1<=tt.length();i1++){
		  		c_array[i1] = tt.substring(i1-1,i1);
			} 
		for(i=1;i<=tt.length();i++){
			String found = "";
		  	// The two-character symbol is tried before the one-character one, so "Co" is cobalt,
		  	// not C followed by O. Matching is case-sensitive.
		  	for(int i1=1;i1<=103;i1++){
		  	String al=new StringBuffer().append(c_array[i]).append(c_array[i+1]).toString();
		  	if(al.equals(atm_nm[i1])){bra="S"; found="OK"; ldHas=false; hdHas=false; l_mass = 0;
		  		for(int i3=0;i3<=9;i3++){
					String s = String.valueOf(i3).toString();
					String t;
					t = s.trim();
					if (t.equals(c_array[i+2])){ldHas=true;break;}
				}
				for(int i3=0;i3<=9;i3++){
					String s = String.valueOf(i3).toString();
					String t;
					t = s.trim();
					if (t.equals(c_array[i+3])){hdHas=true;break;}
				}
				if(ldHas==true && hdHas==true){
					l1 = c_array[i+2]; l2 = c_array[i+3]; l_mass = Integer.parseInt(new StringBuffer().append(l1).append(l2).toString());
				}
				if(ldHas==true && hdHas==false){
					l1 = c_array[i+2]; l_mass = Integer.parseInt(l1);
				}
				
				// A missing count, or a count of 0, is taken as 1.
				if (l_mass == 0 ){l_mass = 1;}
		  		
				sum = sum + l_mass * atm_wt[i1];
				// Skips the second letter of the two-character symbol.
				i++; 	
				break;
		  		}else{bra="N";}
		  	}
		  	if (found != "OK"){for(int i1=1;i1<=103;i1++){
		  	l1 = c_array[i];
					if (l1.equals(atm_nm[i1])){l_mass = 0; ldHas=false; hdHas=false;
					for(int i3=0;i3<=9;i3++){
						String s = String.valueOf(i3).toString();
						String t;
						t = s.trim();
						if (t.equals(c_array[i+1])){ldHas=true;break;}
					}
					for(int i3=0;i3<=9;i3++){
						String s = String.valueOf(i3).toString();
						String t;
						t = s.trim();
						if (t.equals(c_array[i+2])){hdHas=true;break;}
					}
					if(ldHas==true && hdHas==true){
						{l1 = c_array[i+1]; l2 = c_array[i+2]; l_mass = Integer.parseInt(new StringBuffer().append(l1).append(l2).toString());}
					}
					if(ldHas==true && hdHas==false){
						{l1 = c_array[i+1]; l_mass = Integer.parseInt(l1);}
					}
					
					if(l_mass == 0){l_mass = 1;}
		  			sum = sum + l_mass * atm_wt[i1];
					brb="S";break;
		  			}else{brb="N";}
		  	}
		  	}
		  	// A character that is neither a space nor a digit and matched no symbol in either pass
		  	// (flags "NN") rejects the formula.
		  	if( ( c_array[i].equals(" ") || c_array[i].equals("0") || c_array[i].equals("1") || c_array[i].equals("2") || c_array[i].equals("3") || c_array[i].equals("4") || c_array[i].equals("5") || c_array[i].equals("6") || c_array[i].equals("7") || c_array[i].equals("8") || c_array[i].equals("9") ) == false){
		  		String flags=new StringBuffer().append(bra).append(brb).toString();
		  		if(flags.equals("NN")){test = "True";}
		  	}else{bra="N";brb="S";}
		  	}
		  	// Each group's sum is scaled by its multiplier. For Ca(OH)2: 40.08 + 2 × (15.9994 +
		  	// 1.00797) = 74.0947.
		  	total_mol = total_mol + sum * mlr[i2];
		  			sum = 0;
		  		}
		 

		
		
		// A rejected formula draws nothing here. Only the empty-formula case above shows an error.
		if (test.equals("False")){
			g.setColor(0x0000ff);
			g.drawString("Molecular Weight : ", 0, 2*Layout.lineHeight, Graphics.TOP | Graphics.LEFT);
			g.drawString("(g/mol)", 0,3*Layout.lineHeight, Graphics.TOP | Graphics.LEFT);
			
			// Adds any water of crystallization parsed after '*'.
			String s = Double.toString(total_mol + mol_temp);
			g.drawString(s, 0, 4*Layout.lineHeight, Graphics.TOP | Graphics.LEFT);
			}
	
	
	
}
}
