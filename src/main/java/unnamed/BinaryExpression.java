/*
 * Abstract base for expressions that combine two subexpressions, left and right.
 */
package unnamed;

import java.util.Hashtable;

public abstract class BinaryExpression implements Expression {
    
    public Expression left, right;
    
    public abstract double evaluate(final Hashtable vars);
}
