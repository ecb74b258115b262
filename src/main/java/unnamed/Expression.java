/*
 * Contract for parsed expressions, each computing a double from a table of variables.
 */
package unnamed;

import java.util.Hashtable;

public interface Expression
{
	public abstract double evaluate(Hashtable variables);
}
