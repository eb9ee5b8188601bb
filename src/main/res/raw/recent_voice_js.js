// Recent voice list: each handler passes the HTML of the elements around the tapped link (a like's 削除 on a comment the elements themselves, whose data- attributes it reads).
function up(el, tag) {
    while (el && el.nodeName != tag) el = el.parentNode;
    return el;
}
function html(el) { return el ? el.innerHTML : ''; }
function outerHtml(el) { return el ? el.outerHTML : ''; }
// the voice entry: its outermost <li>
function voiceLi(el) {
    var li = up(el, 'LI'), outer = li;
    while (li) { outer = li; li = up(li.parentNode, 'LI'); }
    return outer;
}
function doRecentVoiceIine(el) { tkmv.doRecentVoiceIine(html(up(el, 'P') || voiceLi(el))); }
function doReplyVoice(el) { tkmv.doReplyVoice(html(voiceLi(el))); }
function doDeleteVoice(el) { tkmv.doDeleteVoice(html(voiceLi(el))); }
function doIineVoiceComment(el) { tkmv.doIineVoiceComment(html(up(el, 'DD') || up(el, 'DIV'))); }
function doReplyVoiceComment(el) { tkmv.doReplyVoiceComment(html(voiceLi(el)), html(up(el, 'DIV'))); }
function doDeleteVoiceComment(el) { tkmv.doDeleteVoiceComment(html(voiceLi(el)), html(up(el, 'DD'))); }
function doDeleteVoiceIine(el) { tkmv.doDeleteVoiceIine(html(voiceLi(el))); }
function doDeleteVoiceCommentIine(el) { tkmv.doDeleteVoiceCommentIine(outerHtml(up(el, 'DL')), outerHtml(up(el, 'DD'))); }
