package unnamed;

import java.util.Hashtable;

/**
 * Raises the left operand to the power of the right one through MathUtil.power, which throws
 * EvalException for a negative base with a fractional exponent.
 */
public final class PowerExpression extends BinaryExpression {
    
    private final Parser owner;
    
    public final double evaluate(final Hashtable vars) {
        // The base is evaluated before the exponent, and the result passes through the parser's
        // checked before it is returned.
        return owner.checked(MathUtil.power(this.left.evaluate(vars), this.right.evaluate(vars)));
    }
    
    public PowerExpression(final Parser owner, final Expression left, final Expression right) {
        this.owner = owner;
        this.left = left;
        this.right = right;
    }
}
