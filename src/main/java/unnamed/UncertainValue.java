package unnamed;

/**
 * Holds a value with a bound on its absolute error; every arithmetic method returns a new object
 * and leaves both operands unchanged.
 */
public final class UncertainValue
{
    public double value = 0.0D;
    public double error = 0.0D;

    //construct a zero value with no error
    public UncertainValue()
    {
        value = 0.0D;
        error = 0.0D;
    }

    //construct a value with an upper bound on absolute error
    public UncertainValue(double v, double e)
    {
        value = v;
        error = e;
    }

    //set the value and absolute error bound
    public final void set( double v, double e )
    {
        value = v;
        error = e;
    }

    //return a diagnostic string  
    public final String toString()
    {
        return (new StringBuffer()).append(value).append(", error = ").append(error).toString();
    }

    //return a hash code that is an int that can act as a key for a hashtable
    public final int hashCode()
    {
 	long value_bits= Double.doubleToLongBits(value); 
	long error_bits= Double.doubleToLongBits(error);
         
	int h= 0;
        // Each double's bits are folded to an int by xoring the high and low halves, then divided
        // by 10 and weighted 7 and 3 so value and error add differently.
        h += 7*((int)(value_bits ^ (value_bits >>> 32))/10);
        h += 3*((int)(error_bits ^ (error_bits >>> 32))/10);

        return h;
    }

    //create an array of numeric values with zero error
    public static UncertainValue[] createZeros(int length)
    {
        UncertainValue values[] = new UncertainValue[length];
        for(int x = 0; x < length; x++)
        {
            values[x] = newZero();
        }

        return values;
    }

    //create a deep copy of this UncertainValue object
    public final UncertainValue copy()
    {
        UncertainValue copy = new UncertainValue();
        copy.value = value;
        copy.error = error;
        return copy;
    }
    
    //add another uncertain value
    //to this numeric value
    public final UncertainValue add(UncertainValue addend)
    {
        UncertainValue sum = new UncertainValue();
        sum.value = value + addend.value;
        // The correlation passed is zero, so the two absolute errors combine as their
        // root-sum-square form scaled by the larger one; signs of the values play no part.
        sum.error = propagateError(addend.error, error, 0.0D);
        return sum;
    }

    //add the value to this numeric value
    //when the value has no error
    public final UncertainValue add(double addend)
    {
        UncertainValue sum = new UncertainValue();
        sum.value = value + addend;
        // Adding an exact number leaves the error size unchanged; abs keeps a negative stored
        // error from carrying through.
        sum.error = Math.abs(error);
        return sum;
    }

    //subtract another uncertain value
    //from this numeric value
    public final UncertainValue subtract(UncertainValue subtrahend)
    {
        UncertainValue difference = new UncertainValue();
        difference.value = value - subtrahend.value;
        difference.error = propagateError(subtrahend.error, error, 0.0D);
        return difference;
    }

    //subtract an exact value
    //from this numeric value
    public final UncertainValue subtract(double subtrahend)
    {
        UncertainValue difference = new UncertainValue();
        difference.value = value - subtrahend;
        difference.error = Math.abs(error);
        return difference;
    }

    //subtract the uncertain value "subtrahend"
    //from an exact minuend
    public static UncertainValue subtractFrom(double minuend,UncertainValue subtrahend)
    {
        UncertainValue difference = new UncertainValue();
        difference.value = minuend- subtrahend.value;
        difference.error = Math.abs(subtrahend.error);
        return difference;
    }

    //multiply this numeric value
    //by another uncertain value
    public final UncertainValue multiply(UncertainValue multiplicand)
    {
        UncertainValue product = new UncertainValue();
        product.value = value * multiplicand.value;
        // When either factor is zero the relative error form would divide by zero, so the other
        // factor's error times this one's value is used instead, taken as its size.
        product.error = multiplicand.value == 0.0D ? Math.abs(multiplicand.error * value) : value == 0.0D ? Math.abs(error * multiplicand.value) : Math.abs(product.value) * propagateError(multiplicand.error / multiplicand.value, error / value, 0.0D);
        return product;
    }

    //multiply the UncertainValue number by a scalar constant
    public final UncertainValue scale(double scale)
    {
        UncertainValue product = new UncertainValue();
        product.value = value * scale;
        product.error = Math.abs(error * scale);
        return product;
    }

    //multiply the UncertainValue "multiplicand" by a scalar factor
    public static UncertainValue multiplyBy(double scale,UncertainValue multiplicand)
    {
        UncertainValue product = new UncertainValue();
        product.value = scale * multiplicand.value;
        product.error = Math.abs(multiplicand.error * scale);
        return product;
    }

    //divide this numeric value
    //by another uncertain value
    public final UncertainValue divide( UncertainValue divisor )
    {
        UncertainValue quotient = new UncertainValue();
        quotient.value = this.value / divisor.value;
        // This result is always replaced on the next line.
        quotient.error = Math.abs(quotient.value) * propagateError(divisor.error / divisor.value, error / value, 0.0D);
        // A zero dividend would make error / value divide by zero, so the error is taken as error
        // over the divisor's size instead.
        quotient.error = value != 0.0D ? Math.abs(quotient.value) * propagateError(divisor.error / divisor.value, error / value, 0.0D) : Math.abs(error / divisor.value);
        return quotient;
    }

    //divide this numeric value by a scalar divisor
    public final UncertainValue divide(double divisor)
    {
        UncertainValue quotient = new UncertainValue();
        quotient.value = value / divisor;
        quotient.error = Math.abs(error / divisor);
        return quotient;
    }

    //divide the UncertainValue "divisor" into a scalar dividend
    public static UncertainValue divideInto(double dividend,UncertainValue divisor)
    {
        UncertainValue quotient = new UncertainValue();
        quotient.value = dividend / divisor.value;
        // Error of d / x is |d * ex / x squared|; for d = 6, x = 2, ex = 0.1 that gives 0.15.
        quotient.error = Math.abs((dividend * divisor.error) / (divisor.value * divisor.value));
        return quotient;
    }

    //natural logarithm of an UncertainValue
    public static UncertainValue ln( UncertainValue number )
    {
        UncertainValue result = new UncertainValue();
		result.value = MathUtil.ln(number.value);
        // The result error is the input's relative error, so a zero input value gives an infinite
        // or NaN error.
        result.error = Math.abs(number.error / number.value);
        return result;
    }
 
    //return a new UncertainValue with zero value and error
    private static UncertainValue newZero()
    {
        UncertainValue zero = new UncertainValue();
        zero.value = 0.0D;
        zero.error = 0.0D;
        return zero;
    }


    //combine two errors e1 and e2, with a
    //correlation coefficient cc to find the output error bound
    private static double propagateError(double e1, double e2, double cc)
    {
        double r = 0.0D;
        double largerError = 0.0D;
        if(e1 == 0.0D && e2 == 0.0D)
        {

            return 0.0D;
        } else
        {
            double p2 = 2D * cc;
            // Dividing by the larger magnitude keeps r within -1 to 1.
            if(Math.abs(e1) > Math.abs(e2))
            {

                r = e2 / e1;
                largerError = Math.abs(e1);
            } else
            {

                r = e1 / e2;
                largerError = Math.abs(e2);
            }
            return largerError * Math.sqrt(1.0D + r * (r + p2));
        }
    }
}
