/*
 * Evaluates its one operand against the same variable table and returns the arithmetic negation of
 * the result.
 */
package unnamed;

import java.util.Hashtable;

public final class NegateExpression extends UnaryExpression {
    
    public final double evaluate(final Hashtable vars) {
        return -this.operand.evaluate(vars);
    }
    
    public NegateExpression(final Expression operand) {
        this.operand = operand;
    }
}
