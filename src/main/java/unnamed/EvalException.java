/*
 * An Error subclass holding only a message, so methods need not declare it.
 */
package unnamed;

public final class EvalException extends Error
{
    public EvalException(String description)
    {
        super(description);
    }
}
