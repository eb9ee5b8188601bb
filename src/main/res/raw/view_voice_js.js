// One voice page: handlers forward to the "tkmv" bridge (the ...VV methods).
function up(el, tag) {
    while (el && el.nodeName != tag) el = el.parentNode;
    return el;
}
function html(el) { return el ? el.innerHTML : ''; }
function page() { return document.body.innerHTML; }
function doRecentVoiceIine(el) { tkmv.doRecentVoiceIineVV(); }
function doReplyVoice(el) { tkmv.doReplyVoiceVV(page()); }
function showVoiceViewerList(el) { tkmv.showVoiceViewerList(); }
function doShowVoiceImage(el) { tkmv.doShowVoiceImage(html(el.parentNode)); }
function doDeleteVoiceIineVV(el) { tkmv.doDeleteVoiceIineVV(); }
function doIineVoiceCommentVV(el) { tkmv.doIineVoiceCommentVV(page(), html(up(el.parentNode.parentNode, 'LI'))); }
function doDeleteVoiceCommentVV(el) { var li = up(el.parentNode.parentNode, 'LI'); tkmv.doDeleteVoiceCommentVV(html(up(li, 'DIV')), html(li)); }
function doReplyVoiceComment(el) { tkmv.doReplyVoiceCommentVV(page(), html(up(el.parentNode.parentNode, 'LI'))); }
function doDeleteVoiceCommentIineVV(el) { tkmv.doDeleteVoiceCommentIineVV(page(), html(up(el, 'LI'))); }
