/*
 * Adds the left subtree's value to the right's, both evaluated against one variable table, and
 * routes the sum through the owning Parser.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Adds the right operand to the left.
 */
public final class AddExpression extends BinaryExpression {
    
    private final Parser owner;
    
    public final double evaluate(final Hashtable vars) {
        // An infinity plus the opposite infinity gives NaN, which checked keeps in the Parser's
        // lastNaN.
        return owner.checked(this.left.evaluate(vars) + this.right.evaluate(vars));
    }
    
    public AddExpression(final Parser owner, final Expression left, final Expression right) {
        this.owner = owner;
        this.left = left;
        this.right = right;
    }
}
