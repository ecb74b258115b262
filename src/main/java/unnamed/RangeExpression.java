package unnamed;

import java.util.Hashtable;

/**
 * plot(lower, upper, f): the x range of a plot. Layout evaluates lower and upper itself and takes
 * the plotted function f from its own text.
 */
public final class RangeExpression implements Expression {
    
    /**
     * Public so that Layout can evaluate the bounds itself; evaluate never reads them.
     */
    public Expression lower, upper;
    
    /**
     * A range has no value of its own; always returns zero.
     */
    public final double evaluate(final Hashtable vars) {
        return 0.0;
    }
    
    public RangeExpression(final Expression lower, final Expression upper) {
        this.lower = lower;
        this.upper = upper;
    }
}
