package unnamed;

/**
 * AppConstants' shared static state under the name that part of the code reaches it by: it
 * declares nothing, so AppData.x and AppConstants.x are the same field.
 */
public final class AppData extends AppConstants {
}
