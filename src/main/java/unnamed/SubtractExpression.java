/*
 * Subtracts the right operand's value from the left one's, both read from the same variable table,
 * and passes the difference through the owning parser's checked method.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Subtracts the right operand from the left.
 */
public final class SubtractExpression extends BinaryExpression {
    
    /**
     * Parser whose checked method every difference passes through.
     */
    private final Parser owner;
    
    public final double evaluate(final Hashtable vars) {
        return owner.checked(this.left.evaluate(vars) - this.right.evaluate(vars));
    }
    
    public SubtractExpression(final Parser owner, final Expression left, final Expression right) {
        this.owner = owner;
        this.left = left;
        this.right = right;
    }
}
