/*
 * Numeric routines for trigonometric, exponential, logarithmic, factorial and power functions,
 * built from series and argument reduction rather than java.lang.Math, which is used only for
 * sqrt, floor and abs. Also provides decimal rounding done on a number's string form, plus small
 * array helpers. The methods build on each other: acos goes through asin to atanApprox, ln through
 * naturalLogSeries, power through exp and ln for fractional exponents, and sumPowerSeries through
 * power and factorialInt. Domain errors come back as NaN or as EvalException, depending on the
 * method.
 */
package unnamed;

public final class MathUtil {
    public MathUtil() {
        super();
    }

    
    static {
        new MathUtil();
    }

    
    /**
     * Uses acos x = π/2 − asin x, so it inherits asin's NaN for |x| > 1; acos(0.5) = 1.5708 −
     * 0.5236 = 1.0472.
     */
    public static double acos(double value) {
        double arcSine = MathUtil.asin(value);
        if (arcSine == Double.NaN) {
            return arcSine;
        }
        return 1.5707963267948966 - arcSine;
    }

    
    /**
     * Outside [−1, 1] the result is NaN. The endpoints return ±π/2 directly because sqrt(1 − x²)
     * would be 0 there. Otherwise asin x = atan(x / sqrt(1 − x²)); for x = 0.5 that is
     * atan(0.57735) = π/6 ≈ 0.5236.
     */
    public static double asin(double value) {
        if (value < -1f) {
            return Double.NaN;
        } else {
            if (value > 1f) {
                return Double.NaN;
            }
        }
        if (value == -1f) {
            return -1.5707963267948966;
        }
        if (value == 1f) {
            return 1.5707963267948966;
        }
        return MathUtil.atanApprox(value / Math.sqrt(1f - (value * value)));
    }

    
    /**
     * Folds the argument into [0, 1] using atan(−x) = −atan x and atan x = π/2 − atan(1/x),
     * shrinks it with the π/6 steps below, and approximates atan on the small remainder. It then
     * undoes the steps in reverse order. For x = 1, two steps give 0.2679 and then −0.2680; the
     * approximation gives about −0.2618, and adding 2·π/6 yields 0.7854 = π/4.
     */
    public static double atanApprox(double value) {
        boolean negative = false;
        boolean inverted = false;
        int reductions = 0;
        if (value < 0f) {
            value = -value;
            negative = true;
        }
        if (value > 1f) {
            value = 1f / value;
            inverted = true;
        }
        // Reduce the argument in steps of pi/6 until it is no larger than pi/12
        while (value > 0.2617993877991494){
            reductions = reductions + 1;
            // Applies tan(a − π/6) = (t·√3 − 1)/(t + √3), so atan of the old value is π/6 plus
            // atan of the new one; the new value may dip slightly below 0, which the odd
            // approximation below handles.
            value = (value * 1.7320508075688772 - 1.0) * (1.0 / (value + 1.7320508075688772));
        }
        double square = value * value;
        double result = (0.55913709 / (square + 1.4087812) + 0.60310579 - square * 0.05160454) * value;
        while (reductions > 0){
            result = result + 0.5235987755982988;
            --reductions;
        }
        if (inverted) {
            result = 1.5707963267948966 - result;
        }
        if (negative) {
            result = -result;
        }
        return result;
    }

    
    /**
     * Skips any run of leading '-' and '+' characters, flipping the sign once for each '-', so
     * "--5" gives 5.0 and "+-2.5" gives −2.5. When the first character after the signs is not a
     * digit, the method returns 1.0 without parsing.
     */
    public static double parseSignedNumber(String text) {
        int index = 0;
        int sign = 1;
        while (index < text.length()){
            if (text.charAt(index) != 45) {
                if (text.charAt(index) != 43) {
                    break;
                }
            }
            if (text.charAt(index) == 45) {
                sign = sign * -1;
            }
            ++index;
        }
        // An input that is empty or made only of signs leaves nothing after the signs, and
        // charAt(0) throws StringIndexOutOfBoundsException.
        if (text.substring(index).charAt(0) <= 57) {
            if (text.substring(index).charAt(0) >= 48) {
                return Double.parseDouble(text.substring(index)) * sign;
            }
        }
        return 1f;
    }

    
    /**
     * Sums x^k / k! for k = 0 to 49, the first 50 terms of the series for e^x; the 1 + x seed
     * covers k = 0 and 1, and each later term comes from power and factorialInt.
     */
    public static double sumPowerSeries(double value) {
        double sum = 1f + value;
        int exponent = 2;
        while (exponent < 50){
            sum = sum + (MathUtil.power(value, exponent) / MathUtil.factorialInt(exponent));
            ++exponent;
        }
        return sum;
    }

    
    /**
     * Adds 1 + x/1! + ... + x^48/48!, and past that until a term no longer changes the sum (a large
     * x needs more terms). A negative argument is computed as 1 / e^|x| so that every
     * term stays positive.
     */
    public static double exp(double value) {
        if (value == 0f) {
            return 1f;
        }
        double sum = 1f;
        boolean negative = value < 0f;
        if (negative) {
            value = -value;
        }
        double term = value / 1.0;
        long n = 2L;
        while (n < 50L || term > sum * 1e-17){
            sum = sum + term;
            // Turns x^(n−1)/(n−1)! into x^n/n!; for x = 1 the terms run 1, 0.5, 0.1667, and so on.
            term = term * value / n;
            ++n;
        }
        if (negative) {
            // The reciprocal gives e^−|x|; exp(−1) = 1/2.71828 = 0.36788.
            return 1f / sum;
        }
        return sum;
    }

    
    /**
     * Expects 0 < x ≤ 1, as ln passes it; x ≤ 0 gives NaN. x is doubled until it exceeds 1 and
     * then halved once, so x = half·2^(−doublings) with half in (0.5, 1]. ln(half) = 2·Σ r^n/n
     * over odd n up to 49, with r = (half − 1)/(half + 1), and ln 2 is then subtracted once per
     * doubling. For x = 0.25: 0.5, 1, 2 gives half = 1, doublings = 2, r = 0, and a result of
     * −2·ln 2.
     */
    private static double naturalLogSeries(double value) {
        if (value > 0f) {
            double sum = 0f;
            int doublings = 0;
            // 1.0 itself is doubled as well, so half never drops below 0.5 and r stays in (−1/3,
            // 0], where the series converges quickly.
            while (value > 0f && value <= 1f){
                value = value * 2f;
                ++doublings;
            }
            double half = value / 2f;
            --doublings;
            double ratio = (half - 1f) / (half + 1f);
            double term = ratio;
            double ratioSquared = ratio * ratio;
            long n = 1L;
            while (n < 50L){
                sum = sum + (term / n);
                term = term * ratioSquared;
                n = n + 2L;
            }
            double result = sum * 2.0;
            int step = 0;
            while (step < doublings){
                result = result + -0.6931471805599453;
                ++step;
            }
            return result;
        } else {
            return Double.NaN;
        }
    }

    
    /**
     * ln 1 is returned as 0 directly. For x > 1, ln x = −ln(1/x), so the series always receives an
     * argument in (0, 1). Inputs x ≤ 0 and NaN give NaN.
     */
    public static double ln(double value) {
        if (value > 0f) {
            if (value == 1f) {
                return 0f;
            } else {
                if (value > 1f) {
                    return -MathUtil.naturalLogSeries(1f / value);
                } else {
                    return MathUtil.naturalLogSeries(value);
                }
            }
        } else {
            return Double.NaN;
        }
    }

    
    /**
     * Base-10 logarithm as ln x / ln 10; log 1000 = 6.9078 / 2.3026 = 3.
     */
    public static double log(double value) {
        return MathUtil.ln(value) / 2.302585092994046;
    }

    
    /**
     * acosh(x) = ln(x + sqrt(x*x - 1)); below 1 the root is NaN, and so is the result.
     */
    public static double acosh(double value) {
        return MathUtil.ln(value + Math.sqrt(value * value - 1f));
    }

    
    /**
     * The checks run in order, so a zero base returns 0 even for a zero or negative exponent, and
     * base 1 returns 1 for any exponent. A whole exponent n uses |n| − 1 multiplications and is
     * then inverted if n < 0: power(2, −3) builds 8 and returns 0.125. A fractional exponent uses
     * exp(y·ln b) and needs b > 0; a negative base throws EvalException.
     */
    public static double power(double base, double exponent) {
        if (base == 0f) {
            return 0f;
        }
        if (base == 1f) {
            return 1f;
        }
        if (exponent == 0f) {
            return 1f;
        }
        if (exponent == 1f) {
            return base;
        }
        long whole = (long) Math.floor(exponent);
        if (exponent == whole) {
            boolean negative = exponent < 0f;
            double result = base;
            long count = 1L;
            while (true) {
                long current = count;
                if (current < ((negative) ? -whole : whole)) {
                    result = result * base;
                    count = current + 1L;
                } else {
                    break;
                }
            }
            if (negative) {
                return 1f / result;
            }
            return result;
        } else if (base > 0f) {
            return MathUtil.exp(exponent * MathUtil.ln(base));
        } else {
            throw new EvalException(" not a number");
        }
    }

    
    /**
     * Returns 1 only for values above 0; zero and NaN both give −1.
     */
    public static int sign(double value) {
        int result = 1;
        if (value > 0f) {
            result = 1;
        } else {
            result = -1;
        }
        return result;
    }

    
    /**
     * Accepts only values equal to their int cast. 0 gives 1, positive whole values go to
     * factorialInt, and negative ones throw there; fractions throw EvalException here.
     */
    public static double factorial(double value) {
        if ((int)value == value) {
            if (value == 0f) {
                return 1f;
            } else {
                return MathUtil.factorialInt((int)value);
            }
        } else {
            throw new EvalException(" not a number");
        }
    }

    
    /**
     * Recursive product n·(n−1)···1 using one stack frame per step; n below 1 throws
     * EvalException. From 171 upward the product exceeds the double range and becomes Infinity.
     */
    private static double factorialInt(int n) {
        double value = n;
        if (value >= 1f) {
            if (n == 1) {
                return value;
            }
            return value * MathUtil.factorialInt(n-1);
        }
        throw new EvalException(" not a number");
    }

    
    /**
     * Uses ln x ≈ 2^k·(x^(1/2^k) − 1). x is square-rooted up to 31 times, stopping early when
     * another root would be exactly 1.0, and the part above 1 is scaled back by 2^k. Non-positive
     * input becomes NaN, which runs all 31 roots and returns NaN.
     */
    public static double lnApprox(double value) {
        int step = 0;
        double multiplier = 1f;
        int depth = 0;
        if (value <= 0f) {
            value = Double.NaN;
        }
        while (depth < 31){
            if (Math.sqrt(value) == 1f) {
                break;
            }
            value = Math.sqrt(value);
            ++depth;
        }
        while (step < depth){
            multiplier = multiplier * 2.0;
            ++step;
        }
        return multiplier * value - multiplier;
    }

    
    /**
     * Negative places throw IllegalArgumentException; 0, NaN and both infinities come back
     * unchanged. Rounding works on the Double.toString text of |x|, so for exponent forms places
     * counts mantissa digits: 1.23456E-5 with 2 places gives 1.23E-5. The sign is passed as '-' or
     * a space.
     */
    public static double roundToPlaces(double value, int places) {
        if (places >= 0) {
            if (value != 0f) {
                if (!Double.isNaN(value)) {
                    if (!MathUtil.isPositiveInfinity(value)) {
                        if (!MathUtil.isNegativeInfinity(value)) {
                            int signChar = 32;
                            if (value < 0f) {
                                signChar = 45;
                                value = -value;
                            }
                            String text = new Double(value).toString().trim();
                            return Double.parseDouble(MathUtil.formatRounded(text, places, (char) signChar));
                        } else {
                            return value;
                        }
                    } else {
                        return value;
                    }
                } else {
                    return value;
                }
            } else {
                return value;
            }
        } else {
            throw new IllegalArgumentException("precision less than zero places");
        }
    }

    
    private static boolean isPositiveInfinity(double value) {
        boolean result = false;
        if (value == Double.POSITIVE_INFINITY) {
            result = true;
        }
        return result;
    }

    
    private static boolean isNegativeInfinity(double value) {
        boolean result = false;
        if (value == Double.NEGATIVE_INFINITY) {
            result = true;
        }
        return result;
    }

    
    public static boolean isInfinite(double value) {
        boolean result = false;
        if (value != Double.POSITIVE_INFINITY) {
            if (value == Double.NEGATIVE_INFINITY) {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    
    /**
     * Splits text into the whole part, the fraction and an optional exponent, then rounds the
     * fraction with decimal carries. With places = 0 it keeps the whole digits and appends .0
     * without rounding, so 2.7 gives 2.0. A fraction no longer than places returns the text
     * unchanged.
     */
    private static String formatRounded(String text, int places, char signChar) {
        String exponent = null;
        int exponentIndex = text.indexOf('E');
        int pointIndex = text.indexOf('.');
        String fraction = null;
        String whole = text.substring(0, pointIndex);
        int wholeLength = whole.length();
        if (exponentIndex == -1) {
            fraction = text.substring(pointIndex + 1);
        } else {
            fraction = text.substring(pointIndex + 1, exponentIndex);
            exponent = text.substring(exponentIndex + 1);
        }
        int fractionLength = fraction.length();
        if (places == 0) {
            String result = new StringBuffer().append(whole).append(".0").toString();
            if (exponent != null) {
                result = new StringBuffer().append(result).append("E").append(exponent).toString();
            }
            if (signChar == 45) {
                result = new StringBuffer().append("-").append(result).toString();
            }
            return result;
        } else if (fractionLength <= places) {
            String result = text;
            if (signChar == 45) {
                result = new StringBuffer().append("-").append(text).toString();
            }
            return result;
        } else {
            boolean allNines = true;
            boolean roundUp = false;
            // Text of the form 0.xxx with no exponent gets its own path when the first places
            // fraction digits are all 9. The answer is then 0.99…9, or 1.00…0 when the next digit
            // is above 4: 0.996 with 2 places gives 1.00, and 0.994 gives 0.99.
            if (exponentIndex == -1) {
                if (text.charAt(0) == 48) {
                    if (text.charAt(1) != 46) {
                        allNines = false;
                    } else {
                        int position = 2;
                        while (position < 2 + places){
                            if (text.charAt(position) != 57) {
                                allNines = false;
                            }
                            if (allNines) {
                                ++position;
                                continue;
                            }
                            break;
                        }
                    }
                    if (allNines) {
                        if (text.charAt(places + 2) > 52) {
                            roundUp = true;
                        }
                    }
                } else {
                    allNines = false;
                }
                if (allNines) {
                    if (roundUp) {
                        String result = "1.";
                        int count = 1;
                        while (count <= places){
                            result = new StringBuffer().append(result).append('0').toString();
                            ++count;
                        }
                        if (signChar == 45) {
                            result = new StringBuffer().append("-").append(result).toString();
                        }
                        return result;
                    } else {
                        String result = "0.";
                        int count = 1;
                        while (count <= places){
                            result = new StringBuffer().append(result).append('9').toString();
                            ++count;
                        }
                        if (signChar == 45) {
                            result = new StringBuffer().append("-").append(result).toString();
                        }
                        return result;
                    }
                }
            }
            int[] digits = new int[fractionLength];
            int carry = 0;
            int position = fractionLength - 1;
            // Drop the surplus fraction digits, carrying into the kept ones
            // when the first dropped digit is 5 or more: 2.3449 with 2 places gives 2.34.
            while (position >= places){
                digits[position] = fraction.charAt(position);
                // Reset on every pass, so only the digit at index places, the first one dropped,
                // decides the carry.
                carry = 0;
                if (digits[position] >= 53) {
                    carry = 1;
                }
                digits[position] = 48;
                --position;
            }
            boolean carrying = true;
            position = places - 1;
            // Adds the carry to the last kept digit; a digit past '9' becomes '0' and the carry
            // moves one place left. Once it stops, the digits to its left are copied unchanged, so
            // 1.25 with 1 place gives 1.3.
            while (carrying){
                digits[position] = fraction.charAt(position) + carry;
                if (digits[position] >= 58) {
                    digits[position] = 48;
                    carry = 1;
                    --position;
                    if (position < 0) {
                        carrying = false;
                    }
                } else {
                    carrying = false;
                    int index = 0;
                    while (index < position){
                        digits[index] = fraction.charAt(index);
                        ++index;
                    }
                    carry = 0;
                }
            }
            carrying = true;
            if (carry == 0) {
                carrying = false;
            }
            // Records whether the carry spilled into the whole part, which must then be rebuilt
            // from wholeDigits.
            boolean wholeChanged = carrying;
            int[] wholeDigits = new int[wholeLength];
            position = pointIndex - 1;
            while (carrying){
                wholeDigits[position] = whole.charAt(position) + carry;
                if (wholeDigits[position] >= 58) {
                    wholeDigits[position] = 48;
                    carry = 1;
                    --position;
                    if (position < 0) {
                        carrying = false;
                    }
                } else {
                    carrying = false;
                    int index = 0;
                    while (index < position){
                        wholeDigits[index] = whole.charAt(index);
                        ++index;
                    }
                    carry = 0;
                }
            }
            String result;
            // The carry ran past the first whole digit, so the result is a 1 followed by one zero
            // per whole digit, and the fraction is dropped: 9.996 with 2 places gives 10.0.
            if (carry == 1) {
                String head = "1";
                int index = 0;
                while (index < wholeLength){
                    head = new StringBuffer().append(head).append("0").toString();
                    ++index;
                }
                result = new StringBuffer().append(head).append(".0").toString();
            } else {
                String head = whole;
                if (wholeChanged) {
                    StringBuffer wholeBuffer = new StringBuffer();
                    int index = 0;
                    while (index < wholeLength){
                        wholeBuffer.append((char)wholeDigits[index]);
                        ++index;
                    }
                    head = wholeBuffer.toString();
                }
                head = new StringBuffer().append(head).append(".").toString();
                StringBuffer fractionBuffer = new StringBuffer();
                int index = 0;
                while (index < places){
                    fractionBuffer.append((char)digits[index]);
                    ++index;
                }
                result = new StringBuffer().append(head).append(fractionBuffer.toString()).toString();
            }
            if (exponent != null) {
                result = new StringBuffer().append(result).append("E").append(exponent).toString();
            }
            if (signChar == 45) {
                result = new StringBuffer().append("-").append(result).toString();
            }
            return result;
        }
    }

    
    private static double cosh(double value) {
        return 0.5 * (MathUtil.exp(value) + MathUtil.exp(-value));
    }

    
    public static double square(double value) {
        return value * value;
    }

    
    /**
     * Fills a new array from back to front; the input array is left untouched.
     */
    public static double[] reversed(double[] values) {
        int length = values.length;
        double[] result = new double[length];
        int index = 0;
        while (index < length){
            result[index] = values[length - 1 - index];
            ++index;
        }
        return result;
    }

    
    /**
     * Divides by the larger magnitude before squaring, so x² + y² is never formed and cannot
     * overflow; for 3 and 4, ratio 0.75 gives 4·sqrt(1.5625) = 5.
     */
    public static double hypot(double x, double y) {
        double absX = Math.abs(x);
        double absY = Math.abs(y);
        double result;
        if (absX == 0f) {
            result = absY;
        } else {
            if (absY == 0f) {
                result = absX;
            } else {
                double ratio;
                double larger;
                if (absX >= absY) {
                    ratio = absY / absX;
                    larger = absX;
                } else {
                    ratio = absX / absY;
                    larger = absY;
                }
                result = larger * Math.sqrt(1f + ratio * ratio);
            }
        }
        return result;
    }

    
    /**
     * Sums ln k for k = 2..n, so 0 and 1 give 0; negative or fractional n throws
     * IllegalArgumentException. lnFactorial(3) = ln 2 + ln 3 = 1.7918.
     */
    public static double lnFactorial(double n) {
        if (n < 0f) {
            throw new IllegalArgumentException("\nn must be a positive integer\nIs a Gamma funtion [Fmath.gamma(x)] more appropriate?");
        } else {
            if ((n - Math.floor(n)) != 0f) {
                throw new IllegalArgumentException("\nn must be a positive integer\nIs a Gamma funtion [Fmath.gamma(x)] more appropriate?");
            }
        }
        double sum = 0f;
        double term = 2f;
        while (term <= n){
            sum = sum + MathUtil.ln(term);
            ++term;
        }
        return sum;
    }

    
    public static double sech(double value) {
        return 1f / MathUtil.cosh(value);
    }

    
    /**
     * Linear scan starting from values[0]; an empty array throws ArrayIndexOutOfBoundsException.
     */
    public static double min(double[] values) {
        int length = values.length;
        double smallest = values[0];
        int index = 1;
        while (index < length){
            if (values[index] < smallest) {
                smallest = values[index];
            }
            ++index;
        }
        return smallest;
    }

    
    public static double max(double[] values) {
        int length = values.length;
        double largest = values[0];
        int index = 1;
        while (index < length){
            if (values[index] > largest) {
                largest = values[index];
            }
            ++index;
        }
        return largest;
    }

    
    /**
     * Narrowing cast that truncates toward zero, so −2.7 gives −2.
     */
    public static int toInt(double value) {
        return (int)value;
    }
}
