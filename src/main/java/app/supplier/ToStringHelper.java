/*
 * Builds text of the form Name{a=1, b=2} from a linked chain of entries that begins after a
 * placeholder head node. An entry without a name prints only its value, and array values print
 * their contents.
 */
package app.supplier;

import app.handlers.ShortcutIntentFactory;

import java.util.Arrays;

public final class ToStringHelper {
    public final String className;
    public final ShortcutIntentFactory head;
    public ShortcutIntentFactory tail;

    public ToStringHelper(String className) {
        head = new ShortcutIntentFactory();
        // With tail equal to head the chain is empty, and toString gives Name{}.
        tail = head;
        this.className = className;
    }

    public String toString() {
        StringBuilder localStringBuilder = new StringBuilder(32)
                .append(className)
                .append('{');
        Object separator = "";

        for (ShortcutIntentFactory ValueHolder = (ShortcutIntentFactory) this.head.next; ValueHolder != null; ValueHolder = (ShortcutIntentFactory) ValueHolder.next) {
            localStringBuilder.append((String) separator);
            Object name = ValueHolder.name;
            if (name != null) {
                localStringBuilder.append((String) name)
                        .append('=');
            }

            Object value = ValueHolder.value;
            if ((value != null) && (value.getClass().isArray())) {
                // Wraps the array and strips the outer brackets to print its contents; for
                // example, int[]{1,2} gives [[1, 2]], which is trimmed to [1, 2].
                String temp = Arrays.deepToString(new Object[]{value});
                localStringBuilder.append(temp, 1, temp.length() - 1);
            } else {
                localStringBuilder.append(value);
            }

            // The separator is empty before the first entry and ", " before each later one.
            separator = ", ";
        }
        localStringBuilder.append('}');
        return localStringBuilder.toString();
    }
}
