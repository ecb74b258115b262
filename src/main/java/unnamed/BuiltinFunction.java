/*
 * Evaluates a one-argument math function, picked by an integer code, on the value of an operand
 * expression. evaluate first computes the operand against the variable table and then switches on
 * the code. For codes 0 to 5 it reads a degree flag from the owning parser's page. That flag
 * converts the input to radians for codes 0 to 2, or the result to degrees for codes 3 to 5.
 * Several cases throw EvalException for NaN or out-of-domain values, and some also throw when
 * Parser.isLocked() and License.expired are both true.
 */
package unnamed;

import java.util.Hashtable;

public final class BuiltinFunction implements Expression {
    
    /**
     * Parser whose context page is cast to PageCanvas to read useDegrees; only codes 0 to 5 touch
     * it.
     */
    private final Parser owner;
    
    public Expression operand;
    
    /**
     * Code from 0 to 21 that picks the case in evaluate; nothing checks it when it is set.
     */
    public int function;
    
    public final double evaluate(final Hashtable vars) {
        // The operand is evaluated before the code is looked at, so an error from it, such as
        // VariableRef's undefined-variable EvalException, comes first even for an invalid code.
        double z = this.operand.evaluate(vars);
        switch (this.function) {
            case 0: { // sin
                // Codes 0, 1, 6, 12, 13 and 14 throw when both Parser.isLocked() and
                // License.expired are true; the other codes run regardless.
                if (Parser.isLocked() && License.expired) {
                    throw new EvalException(" 'sin not activated, get a password to activate the full version.");
                } else {
                    // In degree mode, 90 becomes Math.PI/2 before Math.sin, giving 1.0; cos of the
                    // same value gives about 6.1e-17, not 0.
                    if (((PageCanvas)owner.context.page).useDegrees) {
                        z = Math.toRadians(z);
                    }
                    final double ret = Math.sin(z);
                    if (Double.isNaN(ret)) {
                        throw new EvalException(" not a number");
                    }
                    return ret;
                }
            }
            case 1: { // cos
                if (Parser.isLocked() && License.expired) {
                    throw new EvalException(" 'cos not activated, get a password to activate the full version.");
                } else {
                    if (((PageCanvas)owner.context.page).useDegrees) {
                        z = Math.toRadians(z);
                    }
                    final double ret = Math.cos(z);
                    if (Double.isNaN(ret)) {
                        throw new EvalException(" not a number");
                    }
                    return ret;
                }
            }
            case 2: { // tan
                // Math.tan near an odd multiple of pi/2 returns a large finite value rather than
                // NaN, so in degree mode 90 gives about 1.6e16 and passes the NaN check.
                if (((PageCanvas)owner.context.page).useDegrees) {
                    z = Math.toRadians(z);
                }
                final double ret = Math.tan(z);
                if (Double.isNaN(ret)) {
                    throw new EvalException(" not a number");
                }
                return ret;
            }
            case 3: {
                double ret = MathUtil.asin(z);
                if (Double.isNaN(ret)) {
                    throw new EvalException(" not a number");
                }
                // Unlike codes 0 to 2, the conversion applies to the result: the radian angle from
                // MathUtil.asin is turned into degrees.
                if (((PageCanvas)owner.context.page).useDegrees) {
                    ret = Math.toDegrees(ret);
                }
                return ret;
            }
            case 4: {
                double ret = MathUtil.atanApprox(z);
                if (Double.isNaN(ret)) {
                    throw new EvalException(" not a number");
                }
                if (((PageCanvas)owner.context.page).useDegrees) {
                    ret = Math.toDegrees(ret);
                }
                return ret;
            }
            case 5: {
                double ret = MathUtil.acos(z);
                if (Double.isNaN(ret)) {
                    throw new EvalException(" not a number");
                }
                if (((PageCanvas)owner.context.page).useDegrees) {
                    ret = Math.toDegrees(ret);
                }
                return ret;
            }
            case 6: { // exp
                if (Parser.isLocked() && License.expired) {
                    throw new EvalException(" 'exp not activated, get a password to activate the full version.");
                } else {
                    // No NaN check here, so whatever MathUtil.exp returns is passed straight
                    // through.
                    return MathUtil.exp(z);
                }
            }
            case 7: {
                // Same MathUtil.log call as code 14, but without the locked check.
                double ret = MathUtil.log(z);
                if (Double.isNaN(ret)) {
                    throw new EvalException(" not a number");
                }
                return ret;
            }
            case 8: {
                return Math.abs(z);
            }
            case 9: {
                return Math.ceil(z);
            }
            case 10: {
                return Math.floor(z);
            }
            case 11: { // truncate
                // The int cast rounds toward zero, so -2.7 gives -2 where floor gives -3. Values
                // outside the int range clamp to Integer.MIN_VALUE or MAX_VALUE, and NaN gives 0.
                return (int)z;
            }
            // Codes 12 and 13 fall through to the same square-root body.
            case 12:
            case 13: { // sqrt
                if (Parser.isLocked() && License.expired) {
                    throw new EvalException(" 'sqrt not activated, get a password to activate the full version.");
                } else {
                    // Negative inputs are rejected before Math.sqrt; a NaN operand fails the z <
                    // 0.0 test, and Math.sqrt then returns NaN.
                    if (z < 0.0) {
                        throw new EvalException(" not a number");
                    }
                    return Math.sqrt(z);
                }
            }
            case 14: { // log
                if (Parser.isLocked() && License.expired) {
                    throw new EvalException(" 'log not activated, get a password to activate the full version.");
                } else {
                    double ret = MathUtil.log(z);
                    if (Double.isNaN(ret)) {
                        throw new EvalException(" not a number");
                    }
                    return ret;
                }
            }
            case 15: {
                return MathUtil.ln(z);
            }
            case 16: { // cosh
                // Codes 16 to 18 build the value from MathUtil.exp, calling it twice per
                // evaluation, and return it with no NaN check.
                return 0.5*(MathUtil.exp(z) + 1.0/MathUtil.exp(z));
            }
            case 17: { // sinh
                return 0.5*(MathUtil.exp(z) - 1.0/MathUtil.exp(z));
            }
            case 18: { // tanh
                return (MathUtil.exp(2.0*z) - 1.0)/(MathUtil.exp(2.0*z) + 1.0);
            }
            case 19: {
                // Inputs below 1, where acosh is undefined, are rejected here; 1 and up are passed to
                // acosh.
                if (z < 1.0) {
                    throw new EvalException(" not a number");
                }
                return MathUtil.acosh(z);
            }
            case 20: { // sign
                return MathUtil.sign(z);
            }
            case 21: { // fact
                return MathUtil.factorial(z);
            }
            default: {
                // A code outside 0 to 21 fails at evaluation time, not at construction.
                throw new EvalException(" 'Invalid builtin function");
            }
        }
    }
    
    /**
     * Stores the parts as given; a bad code or a null operand only fails once evaluate runs.
     */
    public BuiltinFunction(final Parser owner, final int function, final Expression operand) {
        this.owner = owner;
        this.function = function;
        this.operand = operand;
    }
    
}
