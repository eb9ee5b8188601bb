package provider;

import contract.LazyHolder;

/**
 * The application's intent factory, registered in Koin as LazyHolder.
 */
public final class IntentFactory implements LazyHolder {
}
