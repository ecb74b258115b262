package unnamed;

/**
 * Shares of a label's width and height by which it is moved from its anchor point.
 */
public final class Alignment
{
    /**
     * Both fields are public and can be changed after construction; Axis starts from (0.5, -0.5).
     */
    public double horizontal, vertical;

    public Alignment(double h, double v)
    {
        horizontal = h;
        vertical = v;
    }
}
