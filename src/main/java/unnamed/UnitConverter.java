/*
 * Converts a number between physical units, picking the conversion by an index from 0 to 44, and
 * supplies matching label and help text. convert, getSourceLabel and getTargetLabel all switch on
 * the same index. getHelpText lists one description per index in the same order, so all four must
 * be kept in step when a conversion is added or moved. Each conversion is a private static method,
 * most of them scaling by a fixed factor. An index outside 0 to 44 yields empty labels and a
 * result of 0.0.
 */
package unnamed;

public final class UnitConverter {
	
	private static double toNewtonFromDyne(final double dyne) {
		// 1 dyn is 1e-5 N, so 250000 dyn gives 2.5 N.
		return dyne * 1e-5;
	}
	
	private static double toDyneFromNewton(final double newton) {
		// This factor is a hair below 100000, so 1 N gives just under 100000 dyn;
		// toPascalFromBarExact multiplies by exactly 100000.0.
		return newton * 99999.99999999999;
	}
	
	/**
	 * 10 kgf gives 98.0665 N.
	 */
	private static double toNewtonFromKilogramForce(final double kilogramForce) {
		return kilogramForce * 9.80665; // kgf...N
	}
	
	/**
	 * Uses its own rounded factor instead of dividing by 9.80665, so 1 kgf to N and back gives
	 * about 1.0000037, not exactly 1.
	 */
	private static double toKilogramForceFromNewton(final double newton) {
		return newton * 0.101972; //N...kgf
	}
	
	
	private static double toElectronVoltsFromBtu(final double btu) {
		// Multiplies BTU by this fixed factor; 2 BTU gives about 1.317e22.
		return btu * 6.585164E21/*ev*/;
	}
	
	/**
	 * 2 BTU gives 2110.12 J.
	 */
	private static double toJouleFromBtu(final double btu) {
		return btu * 1055.06/*BTU*/;
	}
	
	/**
	 * 5e7 erg gives 5 J.
	 */
	private static double toJouleFromErg(final double erg) {
		return erg * 1e-7/*Ergs*/;
	}
	
	/**
	 * Same factor as toKilogramFromAtomicMassUnit, so codes 10 and 12 give identical results for
	 * the same input.
	 */
	private static double toKilogramFromDalton(final double dalton) {
		return dalton * 1.66054e-27/*dalton*/;
	}
	
	/**
	 * Same factor as toAtomicMassUnitFromKilogram, so codes 11 and 13 agree. Its product with
	 * 1.66054e-27 is about 1.0, so a round trip returns close to the input.
	 */
	private static double toDaltonFromKilogram(final double kg) {
		return kg * 6.022137E26/*dalton/kg*/;
	}
	private static double toKilogramFromAtomicMassUnit(final double atomicMassUnit) {
		return atomicMassUnit * 1.66054e-27/*kg*/; // amu...kg
	}
	
	private static double toAtomicMassUnitFromKilogram(final double kg) {
		return kg * 6.022137E26/*amu/kg*/;  // kg...amu
	}
	
	
	/**
	 * 1 atm gives 1.01325 bar; feeding that to code 15 gives 101325 Pa.
	 */
	private static double toBarFromAtmosphere(final double atmosphere) {
		return atmosphere * 1.01325/*bar*/;
	}
	
	/**
	 * Exactly 100000 per bar, so 2.5 bar gives 250000 Pa.
	 */
	private static double toPascalFromBarExact(final double bar/*bar*/) {
		return bar * 100000.0/*Pas*/;
	}
	
	/**
	 * 1 bar gives 750.063755 Torr. Code 17 uses the separate factor 0.00133322, whose product with
	 * this one is about 1.0000.
	 */
	private static double toTorrFromBar(final double bar) {
		return bar * 750.063755/*Torr/bar*/;
	}
	
	private static double toBarFromTorr(final double torr) {
		return torr * 0.00133322/*bar/torr*/;
	}
	
	/**
	 * 14.5 psi gives about 0.99974 bar.
	 */
	private static double toBarFromPsi(final double psi) {
		return psi * 0.06894757/*bar/psi*/;
	}
	
	/**
	 * This factor is code 18's factor times 100000 Pa per bar, so codes 18 then 15 match this one.
	 */
	private static double toPascalFromPsi(final double psi) {
		return psi * 6894.757/*Pa/psi*/;
	}
	
	private static double toPsiFromBar(final double bar) {
		return bar * 14.503774/*psi*/;
	}
	
	/**
	 * 14.7 psi gives about 760.21 Torr.
	 */
	private static double toTorrFromPsi(final double psi) {
		return psi * 51.715073/*Torr*/;
	}
	
	/**
	 * 10 barrels give 1.59 m^3.
	 */
	private static double toCubicMeterFromBarrel(final double barrel) {
		return barrel * 0.159/*m^3*/;
	}
	
	/**
	 * 2.5 ha gives 25000 m^2.
	 */
	private static double toSquareMeterFromHectare(final double hectare) {
		return hectare * 10000.0/*m^2*/;
	}
	
	/**
	 * 1.0e-4 divided by the int 1 stays a double; 25000 m^2 gives 2.5 ha.
	 */
	private static double toHectareFromSquareMeter(final double squareMeter) {
		return squareMeter * (1.0e-4/*Hectare*/ / 1/*m^2*/);
	}
	
	
	private static double toSquareMeterFromAcre(final double acre) {
		return acre * 4046.856/*m^2*/;
	}
	
	/**
	 * This factor is close to 1 / 4046.856, so acre to square meter and back returns near the
	 * input.
	 */
	private static double toAcreFromSquareMeter(final double squareMeter) {
		return squareMeter * 2.471053815e-4;
	}
	
	
	/**
	 * Volts times joules per electron volt gives energy, and dividing by Planck's constant gives
	 * frequency in Hz. Light speed over that frequency is the wavelength in meters, scaled by 1e9
	 * to nm. 2 ev gives about 619.9 nm; an input of 0 makes the denominator zero, and double
	 * division then yields Infinity.
	 */
	private static double toWavelengthFromElectronVolts(final double volts) {
		return 299792458.0/*lightvelocity*/ * 1.0e9/*to nm*/ / 
				( volts * 1.60217646263e-19/*conversion ev to J*/ / 6.6260687652e-34/*planck-const*/);
	}
	
	/**
	 * A flat factor per electron volt: 1 ev gives 96494 J/mol.
	 */
	private static double toJoulePerMolFromElectronVolts(final double volts) {
		return volts * 96494.0/*Joules*/;
	}
	
	/**
	 * The reverse of code 0. Light speed over the wavelength in meters gives frequency; times
	 * Planck's constant gives joules, and dividing by joules per ev gives ev. 620 nm gives about
	 * 2.0 ev, and 0 nm gives Infinity.
	 */
	private static double toElectronVoltsFromWavelength(final double nanometer) {
		return 299792458.0 /*lightvelocity*/ / ( nanometer * 1.e-9/*from nm*/) * 6.6260687652e-34/*planck-const*/
		        / 1.60217646263e-19/*conversion J to ev*/;
	}
	
	
	/**
	 * Subtracting -273.15 equals adding 273.15, so 25 C gives 298.15 K.
	 */
	private static double toKelvinFromCelsius(final double celsius) {
		return celsius- -273.15;
	}
	/**
	 * 300 K gives 26.85 C.
	 */
	private static double toCelsiusFromKelvin(final double kelvin) {
		return kelvin + -273.15;
	}
	
	/**
	 * 100 C gives 212 F. 0 C gives 32, so unlike the factor-only conversions, zero does not map to
	 * zero.
	 */
	private static double toFahrenheitFromCelsius(final double celsius) {
		return celsius * 1.8 + 32.0;
	}
	
	/**
	 * Subtracts the offset before scaling: 212 F gives 180 * 5 / 9 = 100 C.
	 */
	private static double toCelsiusFromFahrenheit(final double fahrenheit) {
		return  (fahrenheit - 32.0) * 5.0 / 9.0;
		
	}
	
	private static double toJouleFromCalorie(final double calorie) {
		return calorie * 4.1868/*J*/;
	}
	
	/**
	 * Uses its own factor instead of dividing by 4.1868, so 4.1868 J gives about 0.99998 Cal
	 * rather than exactly 1.
	 */
	private static double toCalorieFromJoule(final double joule) {
		return joule * 0.23884/*Cal*/;
	}
	
	/**
	 * Divides by the same 0.4536 that toKilogramFromPound multiplies by, so the two invert each
	 * other up to rounding; 1 kg gives about 2.2046 lb.
	 */
	private static double toPoundFromKilogram(final double kilo) {
		
		return kilo / 0.4536/* pound */;
	}
	
	private static double toKilogramFromPound(final double pound) {
		return pound * 0.4536/* kg */;
	}
	
	/**
	 * Divides by the factor code 32 multiplies by, so 254 mm gives 10 in.
	 */
	private static double toInchFromMillimeter(final double millimeter) {
		return millimeter / 25.4/*mm*/;
	}
	
	private static double toMillimeterFromInch(final double inch) {
		return inch * 25.4/*mm*/;
	}
	
	/**
	 * 10 ft gives 3.048 m; code 34 divides by the same 0.3048.
	 */
	private static double toMeterFromFoot(final double feet) {
		return feet * 0.3048;
	}
	
	private static double toFootFromMeter(final double meters) {
		return meters / 0.3048/*m*/;
	}
	
	/**
	 * 100 yd gives 91.44 m; code 36 divides by the same factor.
	 */
	private static double toMeterFromYard(final double yards) {
		return yards * 0.9144;
	}
	
	private static double toYardFromMeter(final double meters) {
		return meters / 0.9144/*m*/;
	}
	
	/**
	 * 1 mile gives 1.6093 km; code 38 divides by the same factor.
	 */
	private static double toKilometerFromMile(final double miles) {
		return miles * 1.6093/*km*/;
	}
	
	private static double toMileFromKilometer(final double kilometers) {
		return kilometers / 1.6093/*km*/;
	}
	
	/**
	 * 1 gallon gives 4.546 liters; code 40 divides by the same factor, so 10 liters give about
	 * 2.1997 gallons.
	 */
	private static double toLiterFromGallon(final double gallons) {
		return gallons * 4.546;
	}
	
	private static double toGallonFromLiter(final double liters) {
		return liters / 4.546/*l*/;
	}
	
	/**
	 * Returns the text for the result unit of the conversion at index, paired with getSourceLabel
	 * at the same index. Any index outside 0 to 44, negatives included, gives an empty string.
	 */
	public static String getTargetLabel(final int index) {
		
		switch (index) {
			case 0:
				return "to wavelength (nm):"; //nm
			case 1:
				return "to Joule (J/mol):";
			case 2:
				return "to electron volts (ev):";
			case 3:
				return "Calories:";
			case 4:
				return "Joules:";
			case 5:
				return "to electron volts (ev):";
			case 6:
				return "to Joule(J):";
			case 7:
				return "to Joule(J):";
			case 8:
				return "pounds:";
			case 9:
				return "kilograms:";
			case 10:
				return "to Kilogram(Kg):";
			case 11:
				return "to Dalton(Kg):";
			case 12:
				return "to Kilogram(Kg):";
			case 13:
				return "to AtomicMassUnit(Kg):";
			case 14:
				return "to Bar:";
			case 15:
				return "to Pascal(Pas):";
			case 16:
				return "to Torr:";
			case 17:
				return "to Bar:";
			case 18:
				return "to Bar:";
			case 19:
				return "to Pascal:";
			case 20:
				return "to Psi:";
			case 21:
				return "to Torr:";  
			case 22:
				return "to Newton(N):";
			case 23:
				return "to Dyne(N):";
			case 24:
				return "to Newton(N):";
			case 25:
				return "to KilogramForce(KgF):";				
			case 26:
				return "to CubicMeter(m^3):";				
			case 27:
				return "to SquareMeter(m^2):";				
			case 28:
				return "to Hectare:";
			case 29:
				return "to SquareMeter:"; 
			case 30:
				return "to Acre:"; 				
			case 31:
				return "inches:"; 
			case 32:
				return "millimeters:";
			case 33:
				return "meters:";
			case 34:
				return "feet:";
			case 35:
				return "meters:"; 
			case 36:
				return "yards:";
			case 37:
				return "kilometers:";
			case 38:
				return "miles:";
			case 39:
				return "liters:";
			case 40:
				return "gallons:";
			case 41:
				return "Kelvin:";
			case 42:
				return "Celsius:";
			case 43:
				return "Fahenheit:";
			case 44:
				return "Celsius:"; //cel			
			default:
				return "";
		}
		
	}
	
	/**
	 * Returns the text for the input unit that convert expects at index; an index outside 0 to 44
	 * gives an empty string.
	 */
	public static String getSourceLabel(final int index) {
		
		switch (index) {
			case 0:
				return "electron volts (ev):";
			case 1:
				return "electron volts (ev/molecule):";
			case 2:
				return "wavelength (nm):";
			case 3:
				return "Joules:";
			case 4:
				return "Calories:";
			case 5:
				return "BTU:";
			case 6:
				return "BTU:";
			case 7:
				return "Erg:";
			case 8:
				return "kilograms:";
			case 9:
				return "pounds:";
			case 10:
				return "Dalton:";
			case 11:
				return "Kilogram:";
			case 12:
				return "AtomicMassUnit(AMU):";
			case 13:
				return "Kilogram:";
			case 14:
				return "Atmosphere(Atm):";
			case 15:
				return "Bar:";
			case 16:
				return "Bar:";
			case 17:
				return "Torr:";
			case 18:
				return "Psi:";
			case 19:
				return "Psi:";
			case 20:
				return "Bar:";
			case 21:
				return "Psi:";  
			case 22:
				return "Dyne:";
			case 23:
				return "Newton:";
			case 24:
				return "KilogramForce(KgF):";	
			case 25:
				return "Newton(N):";			
			case 26:
				return "Barrel:";				
			case 27:
				return "Hectare:";				
			case 28:
				return "SquareMeter:"; //qm
			case 29:
				return "Acre:"; 
			case 30:
				return "SquareMeter:"; 				
			case 31:
				return "millimeters:"; 
			case 32:
				return "inches:";
			case 33:
				return "feet:";
			case 34:
				return "meters:";
			case 35:
				return "yards:"; 
			case 36:
				return "meters:";
			case 37:
				return "miles:";
			case 38:
				return "kilometers:";
			case 39:
				return "gallons:";
			case 40:
				return "liters:";
			case 41:
				return "Celsius:";
			case 42:
				return "Kelvin:";
			case 43:
				return "Celsius:"; //cel			
			case 44:
				return "Fahenheit:";
			default:
				return "";
		}    
		
	}
	
	/**
	 * Builds one description per conversion, in index order 0 to 44. Entries are joined by '\r',
	 * with a tab before the first and nothing after the last, so splitting on '\r' puts the entry
	 * for index k at position k. Each step makes a new StringBuffer from the previous string.
	 */
	public static String getHelpText() {
		
		String str =new StringBuffer().append("").append('\t').toString();

		str =new StringBuffer().append(str).append("electon volts (ev) to wavelength in nm").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("electon volts (ev) to Joul in J").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		
		str =new StringBuffer().append(str).append("wavelength in nm to matching energy in ev").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		
		str =new StringBuffer().append(str).append("Joules to Calories").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Calories to Joules").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Btu to electron volts").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Btu to Joules").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Erg to Joules").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("kilograms to pounds").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("pounds to kilograms").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Dalton to Kilogram").toString(); 
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Kilogram to Dalton").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Atomic Mass Unit to Kilogram").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Kilogram to Atomic Mass Unit").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Atmosphere to Bar").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Bar to Pascal").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Bar to Torr").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Torr to Bar").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Psi to Bar").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Psi to Pascal").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Bar to Psi").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Psi to Torr").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		
		str =new StringBuffer().append(str).append("Dyne to Newton").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Newton to Dyne").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Kilogram Force to Newton").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Newton to Kilogram Force").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Barrel to cubic meter").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		
		str =new StringBuffer().append(str).append("Hectare to square meter").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Square meter to Hectare").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Acre to square meter").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Square meter to Acre").toString();
		str =new StringBuffer().append(str).append('\r').toString();

		str =new StringBuffer().append(str).append("millimetres to inches").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("inches to millimetres").toString();
		str =new StringBuffer().append(str).append('\r').toString();

		str =new StringBuffer().append(str).append("feet to meters").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("meters to feet").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("yards to meters").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("meters to yards").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("miles to kilometers").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("kilometers to miles").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("gallons to litters").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("litters to gallons").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Celsius to Kelvin").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Kelvin to Celsius").toString();
		str =new StringBuffer().append(str).append('\r').toString();
		str =new StringBuffer().append(str).append("Celsius to Fahrenheit").toString();
		str =new StringBuffer().append(str).append('\r').toString();		
		str =new StringBuffer().append(str).append("Fahrenheit to Celsius").toString();
		return str;
	}
	
	
	/**
	 * Applies the conversion at index to value by calling one private method. Index meanings match
	 * the two label methods and the help text order. An unknown index returns 0.0, which a caller
	 * cannot tell from a real zero result such as 0 J to calories.
	 */
	public static double convert(final double value, final int index) {
		
		switch (index) {
			case 0:
				return toWavelengthFromElectronVolts(value);
			case 1:
				return toJoulePerMolFromElectronVolts(value);
			case 2:
				return toElectronVoltsFromWavelength(value);
			case 3:
				return toCalorieFromJoule(value);
			case 4:
				return toJouleFromCalorie(value);
			case 5:
				return toElectronVoltsFromBtu(value);
			case 6:
				return toJouleFromBtu(value);
			case 7:
				return toJouleFromErg(value);
			case 8:
				return toPoundFromKilogram(value);
			case 9:
				return toKilogramFromPound(value);
			case 10:
				return toKilogramFromDalton(value);
			case 11:
				return toDaltonFromKilogram(value);
			case 12:
				return toKilogramFromAtomicMassUnit(value);
			case 13:
				return toAtomicMassUnitFromKilogram(value);
			case 14:
				return toBarFromAtmosphere(value); 
			case 15:
				return toPascalFromBarExact(value);
			case 16:
				return toTorrFromBar(value);
			case 17:
				return toBarFromTorr(value);
			case 18:
				return toBarFromPsi(value);
			case 19:
				return toPascalFromPsi(value);
			case 20:
				return toPsiFromBar(value);
			case 21:
				return toTorrFromPsi(value);  
			case 22:
				return toNewtonFromDyne(value);
			case 23:
				return toDyneFromNewton(value);
			case 24:
				return toNewtonFromKilogramForce(value);
			case 25:
				return toKilogramForceFromNewton(value);
			case 26:			
				return toCubicMeterFromBarrel(value);			
			case 27:			
				return toSquareMeterFromHectare(value);			
			case 28:
				return toHectareFromSquareMeter(value); 
			case 29:
				return toSquareMeterFromAcre(value);
			case 30:
				return toAcreFromSquareMeter(value);				
			case 31:
				return toInchFromMillimeter(value);
			case 32:
				return toMillimeterFromInch(value);
			case 33:
				return toMeterFromFoot(value);
			case 34:
				return toFootFromMeter(value);
			case 35:
				return toMeterFromYard(value);
			case 36:
				return toYardFromMeter(value);
			case 37:
				return toKilometerFromMile(value);
			case 38:
				return toMileFromKilometer(value);
			case 39:
				return toLiterFromGallon(value);
			case 40:
				return toGallonFromLiter(value);
			case 41:
				return toKelvinFromCelsius(value);
			case 42:
				return toCelsiusFromKelvin(value);			
			case 43:
				return toFahrenheitFromCelsius(value);			
			case 44:
				return toCelsiusFromFahrenheit(value);			
			default:
				return 0.0;
		}
		
	}
	

}
