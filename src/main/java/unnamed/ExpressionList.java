package unnamed;

import java.util.Hashtable;

/**
 * Groups several expressions; the parts live in items and are not evaluated by this class.
 */
public final class ExpressionList implements Expression {
    
    public Expression[] items;
    
    /**
     * A list of expressions has no value of its own; always returns zero.
     */
    public final double evaluate(final Hashtable vars) {
        return 0.0;
    }
    
    /**
     * Stores the given array itself, so later changes to that array show through items.
     */
    public ExpressionList(final Expression[] items) {
        this.items = items;
    }
    
}
