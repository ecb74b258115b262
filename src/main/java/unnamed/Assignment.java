package unnamed;

import java.util.Hashtable;

/**
 * name=expression: evaluates the expression, then stores the expression itself in the variable
 * table under the name, where VariableRef finds it.
 */
public final class Assignment implements Expression {
    
    public String name;
    
    public Expression value;
    
    /**
     * The value is computed before the table changes, so an error leaves the old binding.
     */
    public final double evaluate(final Hashtable vars) {
        final double result = this.value.evaluate(vars);
        // The tree is stored, not the number just computed; evaluate still returns that number to
        // the caller.
        vars.put(this.name, this.value);
        return result;
    }
    
    public Assignment(final String name, final Expression value) {
        this.name = name;
        this.value = value;
    }
}
