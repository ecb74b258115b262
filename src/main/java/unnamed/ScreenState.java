package unnamed;

/**
 * Screen state shared by MathCanvas's drawing steps.
 */
public final class ScreenState {
	// While true, drawTitleBar only blanks the bottom line and drawButtons puts the Back image on
	// the left.
	public static boolean overlay;
}
