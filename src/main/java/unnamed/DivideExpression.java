package unnamed;

import java.util.Hashtable;

/**
 * Divides the left operand by the right; x/0 gives an infinity and 0/0 gives NaN.
 */
public final class DivideExpression extends BinaryExpression {
    
    private final Parser owner;
    
    public final double evaluate(final Hashtable vars) {
        // Dividing doubles by zero throws nothing; checked keeps only the NaN of 0/0, not the
        // infinities.
        return owner.checked(this.left.evaluate(vars) / this.right.evaluate(vars));
    }
    
    public DivideExpression(final Parser owner, final Expression left, final Expression right) {
        this.owner = owner;
        this.left = left;
        this.right = right;
    }
}
