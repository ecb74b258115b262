/*
 * Multiplies the left subtree's value by the right's, both evaluated against one variable table,
 * and routes the product through the owning Parser.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Multiplies the two operands.
 */
public final class MultiplyExpression extends BinaryExpression {
    
    private final Parser owner;
    
    public final double evaluate(final Hashtable vars) {
        // Zero times an infinity gives NaN, which checked keeps in the Parser's lastNaN.
        return owner.checked(this.left.evaluate(vars) * this.right.evaluate(vars));
    }
    
    public MultiplyExpression(final Parser owner, final Expression left, final Expression right) {
        this.owner = owner;
        this.left = left;
        this.right = right;
    }
}
