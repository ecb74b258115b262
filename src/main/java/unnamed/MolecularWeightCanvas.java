/*
 * Computes and draws the molar mass of a chemical formula typed into a shared character buffer;
 * only the static drawMolecularWeight does work, since paint is empty. It reads the formula,
 * splits off any "*nH2O" water part, rejects bad characters, numbers of 100 or more and nested or
 * unpaired brackets, then cuts the text into the part outside brackets plus one part per bracket
 * group. Each part is scanned for element symbols with optional one- or two-digit counts, and its
 * summed weight is multiplied by the group's multiplier. Only an accepted formula has its total
 * drawn.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MolecularWeightCanvas extends Canvas {

	
/**
 * Draws nothing; drawing happens only when a caller passes its own Graphics to
 * drawMolecularWeight.
 */
public final void paint(Graphics g) {
	
	}
/**
 * Output goes to rows 2 to 4 of Layout.lineHeight; an empty formula draws a red error, while any
 * other rejected formula draws nothing.
 */
public static void drawMolecularWeight(Graphics g) {
	// atm_nm and atm_wt share an index, so atm_nm[k] and atm_wt[k] describe the same element for k
	// from 1 to 103; index 0 is never filled.
	double[] atm_wt = new double[104];
	String[] atm_nm = new String[104];
	String[] specialChars = new String[29];
	// chars, parts, openAt, closeAt and multipliers are all read from index 1; parts[0] and
	// multipliers[0] are kept for the text outside brackets.
	String[] chars = new String[1001];
	String[] parts = new String[101];
	int[] openAt = new int[101] ;
	int[] closeAt = new int[101] ;
	int[] multipliers = new int[101];
	String bracketOrder= "";
	// Acts as a flag holding "True" or "False"; each later stage skips its work once it is "True".
	String rejected = "False";
	
	String outside="",pairMatch="",singleMatch="";
	String l1= "", l2= "";
	double totalWeight = 0;
	double waterWeight = 0, sum = 0;
	int i = 1;
	int openCount = 0, closeCount = 0;
	boolean hasFirstDigit = false, hasSecondDigit = false;
	int atomCount = 0;
	String padded = "";
	
	
	
	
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
	
	
	
	
	// Any of these 29 characters anywhere in the formula rejects it; brackets and '*' are not
	// listed because they are handled separately.
	specialChars[ 0]="~";
	specialChars[ 1]="!";
	specialChars[ 2]="@";
	specialChars[ 3]="#";
	specialChars[ 4]="$";
	specialChars[ 5]="%";
	specialChars[ 6]="^";
	specialChars[ 7]="&";
	specialChars[ 8]="_";
	specialChars[ 9]="+";
	specialChars[10]="|";
	specialChars[11]="\\";
	specialChars[12]="[";
	specialChars[13]="]";
	specialChars[14]="{";
	specialChars[15]="}";
	specialChars[16]="<";
	specialChars[17]=">";
	specialChars[18]="?";
	specialChars[19]="/";
	specialChars[20]=",";
	specialChars[21]=".";
	specialChars[22]=":";
	specialChars[23]=";";
	specialChars[24]="'";
	specialChars[25]="\"";
	specialChars[26]="-";
	specialChars[27]="=";
	specialChars[28]="`";
	
	


		String formula = "";
		// Copies the buffer from index 1 up to the first '\f'; index 0 is never read.
		for(i=1;AppConstants.charBufA[i]!='\f';i++){
			formula = formula + AppConstants.charBufA[i];
				}
		
		//No input.
		if (formula.equals("")) {
			g.setColor(0xff0000);
			g.drawString("Error:", 0, 2*Layout.lineHeight, Graphics.TOP | Graphics.LEFT);
			g.drawString("Empty formula", 0, 3*Layout.lineHeight, Graphics.TOP | Graphics.LEFT);
			return ;
			}

		
		formula = formula.trim();
		//Formula is too long.
		if (formula.length()>1000) {rejected = "True";}
		
		//chars. Formula to single character
		for(i=1;i<=formula.length();i++){
			chars[i] = formula.substring((i-1),i);
			if(" ".equals(chars[i])){rejected = "True";}
			if ("*".equals(chars[i])){
				//water of crystallization after '*', e.g. CuSO4*5H2O
				String waterPart = formula.substring(i,formula.length());
				// Water after '*' is counted as a multiple of H2O: "H2O" alone means 1, otherwise
				// the text before the last three characters is parsed as the count. For "5H2O": 5
				// × (2 × 1.00797 + 15.9994) = 90.0767. That part is then cut from the formula.
				// Anything else after '*' (nothing, no H2O, no number) rejects the formula.
				String waterCount = waterPart.equals("H2O")?"1":waterPart.endsWith("H2O")?waterPart.substring(0,waterPart.length()-3):"";
				try {
				waterWeight = Double.valueOf(waterCount).doubleValue()*(2*atm_wt[1]+atm_wt[8]);
				} catch (NumberFormatException e) {rejected = "True";}
				// Removes the water part together with its '*', so later steps see only the main
				// formula, e.g. "CuSO4".
				formula = formula.substring(0,formula.length()-waterPart.length()-1);
				}
		}
		
		//Number of 100 or more found.
		for(i=100;i<=999;i++){
			// Rejects any three-digit run, limiting every count and multiplier to at most two
			// digits.
			if(formula.indexOf(String.valueOf(i).toString())!=-1){rejected = "True"; break;}
		}

		
		
		//single character to chars
		padded = formula + "  ";
		// The two trailing spaces let the lookahead reads at i+1 and i+2 land on spaces instead of
		// past the end of the text.
		for(i=1;i<=padded.length();i++){
		    chars[i] = padded.substring(i-1,i);
		  	for(int i1=0;i1<=28;i1++){
		  		if(specialChars[i1].equals(chars[i])){rejected = "True"; break;}
		  	}
		  	
		  	// openAt and closeAt hold 1-based positions of each '(' and ')'. The bracketOrder string records
		  	// their order for the pairing check below.
		  	if("(".equals(chars[i])){openCount++; openAt[openCount] = i; bracketOrder+="ap";}
			if(")".equals(chars[i])){closeCount++; closeAt[closeCount] = i; bracketOrder+="ch";}
			
			if (openCount>100 || closeCount>100){rejected = "True";}
		 	}
		i = 1;
		// Does nothing if there are no parentheses (openCount is 0) or the formula was already rejected.
		while(i<=openCount && rejected.equals("True")==false){
			// bracketOrder must be "apch" repeated, so every '(' is closed before the next opens;
			// "(()" gives "apapch", fails, and rejects the formula.
			for (int i1=1;i1<=bracketOrder.length();i1+=4){
				if (i1+3>bracketOrder.length() || (bracketOrder.substring(i1-1,i1+3).equals("apch"))==false){rejected = "True";}
			}
			if (rejected.equals("True")) break;
			// Because openAt is 1-based, as a 0-based index it points just past '('. The length
			// closeAt-openAt-1 is exactly the text inside the pair.
			parts[i]=padded.substring(openAt[i],openAt[i]+(closeAt[i]-openAt[i])-1);
				hasFirstDigit=false; hasSecondDigit=false;
				for(int i2=0;i2<=9;i2++){
					String s = String.valueOf(i2).toString(),t;
					t = s.trim();
					// closeAt[i] as a 0-based index is the character after ')'. One or two digits there
					// become the group multiplier, and none gives -1.
					if (t.equals(padded.substring(closeAt[i],closeAt[i]+1))){hasFirstDigit=true; break;}
				}
				for(int i2=0;i2<=9;i2++){
					String s = String.valueOf(i2).toString(),t;
					t = s.trim();
					if (t.equals(padded.substring(closeAt[i]+1,closeAt[i]+2))){hasSecondDigit=true; break;}
				}	
				if(hasFirstDigit==true && hasSecondDigit==true){
					// Two digits after ')' form the multiplier, e.g. "(NO3)12" gives 12.
					multipliers[i] = Integer.parseInt(padded.substring(closeAt[i],closeAt[i]+2));
				}
				if(hasFirstDigit==true && hasSecondDigit==false){
					multipliers[i] = Integer.parseInt(padded.substring(closeAt[i],closeAt[i]+1));
				}
				if(hasFirstDigit==false){
					// Marks a group with no multiplier; it becomes 1 further down, after the
					// blanking step has used it to know no digits follow ')'.
					multipliers[i] = -1;
				}
			i = i + 1;
		}
		
		//chars after removing the (+digit+)
		i = 1;

		// Blanks each group and its multiplier digits out of chars, so that parts[0] keeps only
		// the atoms outside parentheses.
		while(i<=padded.length() && rejected.equals("True")==false){
			for(int j=1;j<=openCount;j++){
				String t =  String.valueOf(multipliers[j]).toString().trim();
				if(multipliers[j]==-1)t="";
				// For "Ca(OH)2" the pair sits at 3 and 6, the multiplier "2" has length 1, so
				// positions 3 to 7 are blanked and parts[0] becomes "Ca" plus spaces.
				if (i>=openAt[j] && i<=closeAt[j]+t.length()) {
					chars[i]="";
				}
			}
		i++;
		}
		
		i = 1;
		//chars to parts[0].
		while(i<=padded.length() && rejected.equals("True")==false){
			outside = outside + chars[i];
			i++;
			}
		parts[0] = outside;
		// Atoms outside every bracket count once.
		multipliers[0] = 1;
		
		for(i=1;i<=openCount;i++){
			if (rejected.equals("True")) break;
			if (multipliers[i] == -1){multipliers[i] = 1;}
		}

		
		// Index 0 scans the outside text, then 1 to openCount scan each group, each parsed the
		// same way and added to totalWeight.
		for(int i2=0;i2<=openCount;i2++){
			if (rejected.equals("True")) break;
			String groupText = parts[i2] + "  ";
		  	for(int i1=1;i1<=groupText.length();i1++){
		  		chars[i1] = groupText.substring(i1-1,i1);
			} 
		for(i=1;i<=groupText.length();i++){
			String found = "";
		  	for(int i1=1;i1<=103;i1++){
		  	// Trying the two-letter symbol first makes "Cl" read as chlorine rather than carbon
		  	// followed by an unknown "l"; matching is case-sensitive, so "CO" is carbon then
		  	// oxygen.
		  	if(new StringBuffer().append(chars[i]).append(chars[i+1]).toString().equals(atm_nm[i1])){pairMatch="S"; found="OK"; hasFirstDigit=false; hasSecondDigit=false; atomCount = 0;
		  		for(int i3=0;i3<=9;i3++){
					String s = String.valueOf(i3).toString();
					String t;
					t = s.trim();
					if (t.equals(chars[i+2])){hasFirstDigit=true;break;}
				}
				for(int i3=0;i3<=9;i3++){
					String s = String.valueOf(i3).toString();
					String t;
					t = s.trim();
					if (t.equals(chars[i+3])){hasSecondDigit=true;break;}
				}
				if(hasFirstDigit==true && hasSecondDigit==true){
					l1 = chars[i+2]; l2 = chars[i+3]; atomCount = Integer.parseInt(new StringBuffer().append(l1).append(l2).toString());
				}
				if(hasFirstDigit==true && hasSecondDigit==false){
					l1 = chars[i+2]; atomCount = Integer.parseInt(l1);
				}
				
				// A symbol with no digits after it counts as one atom.
				if (atomCount == 0 ){atomCount = 1;}
		  		
				sum = sum + atomCount * atm_wt[i1];
				// Skips the symbol's second letter so it is not looked up again on the next pass.
				i++; 	
				break;
		  		}else{pairMatch="N";}
		  	}
		  	// Single-letter lookup runs only when no two-letter symbol matched at this position;
		  	// for "H2O", "H2" fails here, "H" matches with count 2, adding 2.01594.
		  	if (found != "OK"){for(int i1=1;i1<=103;i1++){
		  	l1 = chars[i];
					if (l1.equals(atm_nm[i1])){atomCount = 0; hasFirstDigit=false; hasSecondDigit=false;
					for(int i3=0;i3<=9;i3++){
						String s = String.valueOf(i3).toString();
						String t;
						t = s.trim();
						if (t.equals(chars[i+1])){hasFirstDigit=true;break;}
					}
					for(int i3=0;i3<=9;i3++){
						String s = String.valueOf(i3).toString();
						String t;
						t = s.trim();
						if (t.equals(chars[i+2])){hasSecondDigit=true;break;}
					}
					if(hasFirstDigit==true && hasSecondDigit==true){
						{l1 = chars[i+1]; l2 = chars[i+2]; atomCount = Integer.parseInt(new StringBuffer().append(l1).append(l2).toString());}
					}
					if(hasFirstDigit==true && hasSecondDigit==false){
						{l1 = chars[i+1]; atomCount = Integer.parseInt(l1);}
					}
					
					if(atomCount == 0){atomCount = 1;}
		  			sum = sum + atomCount * atm_wt[i1];
					singleMatch="S";break;
		  			}else{singleMatch="N";}
		  	}
		  	}
		  	// A letter or other non-digit, non-space character rejects the formula only when both
		  	// lookups failed ("NN"); digits and spaces are counts or padding, so they reset the
		  	// flags instead.
		  	if( ( chars[i].equals(" ") || chars[i].equals("0") || chars[i].equals("1") || chars[i].equals("2") || chars[i].equals("3") || chars[i].equals("4") || chars[i].equals("5") || chars[i].equals("6") || chars[i].equals("7") || chars[i].equals("8") || chars[i].equals("9") ) == false){
		  		if(new StringBuffer().append(pairMatch).append(singleMatch).toString().equals("NN")){rejected = "True";}
		  	}else{pairMatch="N";singleMatch="S";}
		  	}
		  	// For "Ca(OH)2" the group part "OH" sums to 17.00737 and adds 34.01474, on top of
		  	// 40.08 for Ca.
		  	totalWeight = totalWeight + sum * multipliers[i2];
		  			sum = 0;
		  		}
		 

		
		
		if (rejected.equals("False")){
			g.setColor(0x0000ff);
			g.drawString("Molecular Weight : ", 0, 2*Layout.lineHeight, Graphics.TOP | Graphics.LEFT);
			g.drawString("(g/mol)", 0,3*Layout.lineHeight, Graphics.TOP | Graphics.LEFT);
			
			// The water weight is added last; for "CuSO4*5H2O" that is 159.6066 plus 90.0767,
			// giving about 249.68.
			g.drawString(Double.toString(totalWeight + waterWeight), 0, 4*Layout.lineHeight, Graphics.TOP | Graphics.LEFT);
			}
	
	
	
}
}
