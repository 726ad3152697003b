/*
 * Converts lengths, weights and distances between metric and imperial units. Each pair has a
 * double form, a Round form using Math.round and a NoRound form that truncates with an int cast.
 * String overloads parse their argument and delegate to the numeric form. Reverse conversions
 * divide by the same factor, and results in inches can be split into feet and inches.
 */
package com.jaltatec.library.utils;

/**
 * 单位换算
 */

public class UnitConverter {
    /**
     * Inches per foot, used to split and join foot-inch pairs.
     */
    public static final int FOOT_TO_INCH = 12;

	/** 公里乘以此数为英里 */
	public static final double KM_TO_MILE = 0.62137;
	/** 米数乘以此系数为码数 */
	public static final double M_TO_YARD = 1.0936132983377078;
	/** 千克乘以此数为磅 */
	public static final double KG_TO_POUND = 2.20462;

	public static final double M_TO_FOOT = 3.2808398950131;
	public static final double M_TO_INCH = 39.370078740157474;
	public static final double CM_TO_INCH = 0.39370078740157477;



	public static int[] cmToInch(int cm){
		return cmToInch((double)cm);
	}


	public static int[] cmToInch(double cm){

		// Example: 170 cm gives 66.93 inches, rounded to 67 and returned as {5, 7}.
		double inch = cm * CM_TO_INCH;
		int roundInch = (int) Math.round(inch);
		return inchToFootInch(roundInch);
	}

	public static int[] cmToInchArrayNoRound(double cm){

		double inch = cm * CM_TO_INCH;
		// The cast truncates, so 170 cm gives 66 inches and {5, 6}.
		int wholeInch = (int) inch;
		return inchToFootInch(wholeInch);
	}

	public static int cmToInchRound(double cm){
		 // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2; its long result is
		 // narrowed to int.
		 return  (int) Math.round(cm * CM_TO_INCH);
	}

	public static int cmToInchRound(String cm){
		 // parseDouble throws NumberFormatException for non-numeric text.
		 double cmDouble = Double.parseDouble(cm);
		 return  (int) Math.round(cmDouble * CM_TO_INCH);
	}

	public static int cmToInchNoRound(String cm){
		double cmDouble = Double.parseDouble(cm);
		// The int cast truncates toward zero, so 66.93 gives 66 and -2.7 gives -2.
		return  (int) (cmDouble * CM_TO_INCH);
	}

	public static int cmToInchNoRound(double cm){
		return  (int) (cm * CM_TO_INCH);
	}

	public static int[] inchToFootInch(int inch){
		// Integer division: 67 gives {5, 7}; a negative input such as -14 gives {-1, -2}.
		return new int[]{ inch/FOOT_TO_INCH , inch %FOOT_TO_INCH};
	}

	public static int[] inchToFootInch(String inchString){
        // parseInt accepts only whole numbers, so "5.5" throws NumberFormatException.
        int inch = Integer.parseInt(inchString);
        return inchToFootInch(inch);
	}

	public static int[] cmToInch(String cmString){
        Double cm =  Double.parseDouble(cmString);
        return cmToInch(cm);
	}

	public static int[] cmToInchArrayNoRound(String cm){
		Double cmDouble = Double.parseDouble(cm);
		return cmToInchArrayNoRound(cmDouble);
	}

	public static int footInchToInch(int foot, int inch){
		// Example: 5 feet 7 inches gives 67.
		return foot * FOOT_TO_INCH + inch;
	}

	public static  double inchToCmDouble(int inch){
		return inchToCmDouble((double)inch);
	}

	public static double inchToCmDouble(double inch){
		// Divides by CM_TO_INCH: 67 inches gives about 170.18 cm.
		return inch / CM_TO_INCH;
	}

	public static  double inchToCmDouble(String inch){
		double dInch = Double.parseDouble(inch);
		return inchToCmDouble(dInch);
	}

	public static int inchToCmNoRound(double inch){
		// 67 inches gives 170 after truncation.
		return (int) (inch / CM_TO_INCH);
	}

	public static int inchToCmRound( double inch){
		double cm = inchToCmDouble(inch);
		return (int) Math.round(cm);
	}

	public static int inchToCmRound( String inch){
		double dInch = Double.parseDouble(inch);
		return inchToCmRound(dInch);
	}

	public static int inchToCmNoRound(String inch){
		double dInch = Double.parseDouble(inch);
		return inchToCmNoRound(dInch);
	}

	public static int inchToCmNoRound(int foot, int inch){
		// Joins feet and inches first, so (5, 7) gives 170.
		return inchToCmNoRound(footInchToInch(foot, inch));
	}

	public static int inchToCmNoRound(String foot, String inch){
		int footInt = Integer.parseInt(foot);
		int inchInt = Integer.parseInt(inch);
		return inchToCmNoRound(footInt, inchInt);
	}

	public static  double inchToCm(String foot, String inch){
		int footInt = Integer.parseInt(foot);
		int inchInt = Integer.parseInt(inch);
		return inchToCm(footInt, inchInt);
	}

	public static  double inchToCm(int foot, int inch){
		// (5, 7) becomes 67.0 inches, which gives about 170.18 cm.
		double inchDouble = footInchToInch(foot, inch);
		return  inchToCmDouble(inchDouble);
	}

	public static int kgToPoundRound(double kgDouble){
		// Example: 70 kg times 2.20462 is 154.32, rounded to 154.
		return  (int) Math.round(kgToPoundDouble(kgDouble));
	}

	public static int kgToPoundRound(String kgString){
		Double kgDouble = Double.parseDouble(kgString);
		return  kgToPoundRound(kgDouble);
	}

	public static int kgToPoundNoRound(String kgString){
		Double kgDouble = Double.parseDouble(kgString);
		return  (int) kgToPoundDouble(kgDouble);
	}
	public static int kgToPoundNoRound(double kgDouble){
		return  (int) kgToPoundDouble(kgDouble);
	}

	public static double kgToPoundDouble(String kgString){
		double kg = Double.parseDouble(kgString);
		return kgToPoundDouble(kg);
	}

	public static double poundToKgDouble(String poundString){
		double pound = Double.parseDouble(poundString);
		return poundToKgDouble(pound);
	}

	public static double poundToKgDouble(double pound){
		// 154 pounds divided by 2.20462 is about 69.85 kg; poundToKg rounds this to 70 and
		// poundToKgNoRound truncates it to 69.
		return pound / KG_TO_POUND;
	}

	public static int poundToKg(double pound){
		return  (int) Math.round(poundToKgDouble(pound));
	}

	public static int poundToKg(String poundString){
		Double pound = Double.parseDouble(poundString);
		return poundToKg(pound);
	}
	public static int poundToKgNoRound(String pound){
		// Parses through poundToKgDouble(String), so bad text throws NumberFormatException.
		return  (int) poundToKgDouble(pound);
	}

	public static int poundToKgNoRound(double pound){
		return  (int) poundToKgDouble(pound);
	}


	public static double kgToPoundDouble(double kg){
		return kg * KG_TO_POUND;
	}

	public static double kmToMileDouble(String kmString){
		double km = Double.parseDouble(kmString);
		return kmToMileDouble(km);
	}

	public static int kmToMile(double km){
        // 10 km is 6.2137 miles, rounded to 6.
        return  (int) Math.round(kmToMileDouble(km));
    }

	public static double kmToMileDouble(double km){
		return km * KM_TO_MILE;
	}

	public static int kmToMile(String kmString){
		Double km = Double.parseDouble(kmString);
		return kmToMile(km);
	}

	public static int kmToMileNoRound(double km){
        return  (int) kmToMileDouble(km);
    }

	public static int kmToMileNoRound(String km){
		return  (int) kmToMileDouble(km);
	}

    public static double metre2Yard(double metre){
        // 100 m gives about 109.36 yards; metre2YardNoRound returns 109.
        return metre * M_TO_YARD;
    }

    public static int metre2YardNoRound(double metre){
        return (int) metre2Yard(metre);
    }

	public static double mileToKmDouble(String mileString){
		double mile = Double.parseDouble(mileString);
		return mileToKmDouble(mile);
	}


	public static int mileToKm(double mile){
        return  (int) Math.round(mileToKmDouble(mile));
    }

	public static int mileToKmNoRound(double mile){
		return (int) mileToKmDouble(mile);
	}

	public static int mileToKmNoRound(String mile){
		return  (int) mileToKmDouble(mile);
	}

	public static double mileToKmDouble(double mile){
		// 10 miles divided by 0.62137 is about 16.09 km, so mileToKm gives 16.
		return mile / KM_TO_MILE;
	}

	public static int mileToKm(String mileString){
		Double mile = Double.parseDouble(mileString);
		// Boxes the parsed value; it is unboxed again in mileToKm(double).
		return mileToKm(mile);
	}

	public static void main(String[] args) {
		System.out.println(67.71653543307086);
	}


}
