package unnamed;

import java.util.Hashtable;

/**
 * A constant in an expression tree; it does not depend on any variables.
 */
public final class NumberLiteral implements Expression {
    
    /**
     * The value of this number.
     */
    public double value;
    
    /**
     * Get the value of this number.  This method ignores the hashtable
     * passed to it.
     * @param vars Ignored
     */
    public final double evaluate(final Hashtable vars) {
        return this.value;
    }
    
    /**
     * Creates a new NumberLiteral.
     * @param value The value of the number
     */
    public NumberLiteral(final Parser owner, final double value) {
        this.value = value;
    }
}
