/*
 * Abstract base for expressions computed from a single operand subexpression.
 */
package unnamed;

import java.util.Hashtable;

public abstract class UnaryExpression implements Expression {
    
    public Expression operand;
    
    public abstract double evaluate(final Hashtable vars);
}
