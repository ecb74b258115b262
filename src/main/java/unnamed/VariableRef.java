package unnamed;

import java.util.Hashtable;

/**
 * Looks up a name in the variable table each time it is evaluated, so it sees the current binding.
 */
public final class VariableRef implements Expression {
    
    /**
     * The name of the variable.
     */
    public String name;
    
    /**
     * Get the value of the variable with this VariableRef's name.
     * @param vars The variable table to search
     */
    public final double evaluate(final Hashtable vars) {
        // The table maps names to Expression objects, not numbers; the stored expression is
        // re-evaluated on every reference.
        final Expression expr = (Expression)vars.get(name);
        if (expr == null) {
            throw new EvalException(new StringBuffer().append("").append(name).append(" 'is not defined").toString());
        }
        return expr.evaluate(vars);
    }
    
    /**
     * Create a reference to a variable.
     * @param name The variable's name
     */
    public VariableRef(final String name) {
        this.name = name;
    }
}
