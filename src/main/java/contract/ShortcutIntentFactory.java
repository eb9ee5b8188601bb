package contract;

/**
 * Koin single registered by KoinModule.
 */
public interface ShortcutIntentFactory {
}
