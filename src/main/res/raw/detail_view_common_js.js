// Page functions of the detail screen; they forward to the "tkmv" bridge (addJavascriptInterface).
// Emoji images become [m:ID] codes, so the HTML handed to the bridge keeps them.
function myReplaceEmojiSymbols(html) {
    return html.replace(/<img[^>]*emoji\/([0-9]+)\.gif[^>]*>/g, '[m:$1]');
}
