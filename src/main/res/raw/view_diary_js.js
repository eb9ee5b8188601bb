// Diary page: buttons and the comment menu forward to the "tkmv" bridge.
function myReplaceEmojiSymbols(html) {
    return html.replace(/<img[^>]*emoji\/([0-9]+)\.gif[^>]*>/g, '[m:$1]');
}
function doDiaryIine(el) { tkmv.doDiaryIine(); }
function doDiaryComment(el) { tkmv.doDiaryComment(); }
function showDiaryViewerList(el) { tkmv.showDiaryViewerList(); }
function doDeleteDiaryIine(el) { tkmv.doDeleteDiaryIine(); }
function showCommentMenu(node) {
    if (event.target.nodeName == 'A' || event.target.nodeName == 'IMG') return;
    tkmv.showDiaryCommentMenu(myReplaceEmojiSymbols(node.innerHTML));
}
