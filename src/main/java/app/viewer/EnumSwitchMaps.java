/*
 * Builds, once at class load, int arrays that turn enum ordinals into small case numbers for
 * switch statements. Each array is sized to its enum's constant count and filled at fixed ordinal
 * positions, with every other slot left at 0.
 */
package app.viewer;

import model.ContentType;
import model.EntryType;
import model.OpenAction;

// Ordinal lookup tables for switches over the model enums.
public abstract class EnumSwitchMaps {
    /**
     * Maps EntryType ordinals 12, 10, 1 and 3 to 1 through 4; any other ordinal reads 0, which a
     * switch treats as no matching case.
     */
    public static final int[] $SwitchMap$model$EntryType;

    static {
        int[] iArr = new int[EntryType.values().length];
        // Each store sits in its own try, so a NoSuchFieldError skips only that entry; an index
        // past the array length is not caught and would fail class initialisation, so EntryType
        // needs at least 13 constants.
        try {
            iArr[12] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            EntryType entryType = EntryType.GROUP;
            iArr[10] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            EntryType entryType = EntryType.GROUP;
            iArr[1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            EntryType entryType = EntryType.GROUP;
            iArr[3] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$model$EntryType = iArr;
        // The ContentType table maps ordinals 42 to 44 to 1 through 3, which requires at least 45
        // ContentType constants.
        int[] iArr2 = new int[ContentType.values().length];
        try {
            iArr2[42] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ContentType contentType = ContentType.Other;
            iArr2[43] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ContentType contentType = ContentType.Other;
            iArr2[44] = 3;
        } catch (NoSuchFieldError e) {}
        // OpenAction ordinals 2, 1, 0, 4 and 3 map to 1 through 5 in that order.
        int[] iArr3 = new int[OpenAction.values().length];
        try {
            iArr3[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            OpenAction openAction = OpenAction.ViewWithExternalBrowser;
            iArr3[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            OpenAction openAction = OpenAction.ViewWithExternalBrowser;
            iArr3[0] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            OpenAction openAction = OpenAction.ViewWithExternalBrowser;
            iArr3[4] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            OpenAction openAction = OpenAction.ViewWithExternalBrowser;
            iArr3[3] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
