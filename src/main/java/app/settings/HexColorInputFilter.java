/*
 * Input filter that passes a typed or pasted chunk only when every character is '#' or a hex
 * digit.
 */
package app.settings;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * HexColor入力用のフィルタ
 */
public final class HexColorInputFilter implements InputFilter {

    // hexString   : 入力状態で編集されるもの
    @Override
    public final CharSequence filter(CharSequence input, int start, int datEnd, Spanned hexString, int startNew, int datBeginnig) {

        // HexStringにマッチするもののみ許可
        var text = input.toString();
        var result = text.matches("^[#a-fA-F0-9]+$");

        // Rejection returns "", so the whole chunk is dropped.
        return result ? input : "";
    }
}
