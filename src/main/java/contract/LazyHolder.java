package contract;

/**
 * The intent factory that the application hands to its activities (Koin single, see KoinModule).
 */
public interface LazyHolder {
}
