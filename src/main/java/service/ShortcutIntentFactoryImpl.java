/*
 * Implements ShortcutIntentFactory with no members of its own.
 */
package service;

import contract.ShortcutIntentFactory;

public final class ShortcutIntentFactoryImpl implements ShortcutIntentFactory {
}
