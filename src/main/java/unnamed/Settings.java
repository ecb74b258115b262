package unnamed;

/**
 * Display settings that MathCanvas reads when it is created.
 */
public final class Settings {
	// Base size from which MathCanvas takes its baseSize and halfBaseSize.
	public static int baseSize;
}
