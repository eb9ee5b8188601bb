package contract;

/**
 * Implemented by the application: gives the activities the injected intent factory.
 */
public interface ActivityProviderOwner {
    LazyHolder getProvideActivityProvider();
}
