/*
 * Handles a dialog item click by starting a reply through VoiceCommentHelper. Item 0 replies with
 * only a header line naming the sender, item 1 adds the sender's comment below that header as
 * quoted plain text, and any other item does nothing. The quote is built by turning br tags into
 * newlines, stripping the remaining tags, unescaping entities, splitting into lines and prefixing
 * each non-empty line with "> ". The useAlternateSend flag picks replyVoiceFromPage over
 * replyVoice; both receive the list item HTML, the reply text, the recipient id and true.
 */
package app.ui.handlers;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import android.content.DialogInterface;

import app.util.StringUtil2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.quasatro.util.StringUtil;

public final class QuoteReplyClickListener implements DialogInterface.OnClickListener {
    public final String comment;
    public final String liTagHtml;
    public final String name;
    public final VoiceCommentHelper owner;
    public final String recipientId;
    public final boolean useAlternateSend;

    public QuoteReplyClickListener(String name, boolean useAlternateSend, VoiceCommentHelper owner, String liTagHtml, String recipientId, String comment) {
        this.name = name;
        this.useAlternateSend = useAlternateSend;
        this.owner = owner;
        this.liTagHtml = liTagHtml;
        this.recipientId = recipientId;
        this.comment = comment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // All five captured references are checked for null on each click, so a null given to the
        // constructor fails here rather than when the dialog is built.
        String senderName = this.name;
        Intrinsics.checkNotNullParameter(senderName, "$name");
        VoiceCommentHelper listItemActions = this.owner;
        Intrinsics.checkNotNullParameter(listItemActions, "this$0");
        String liTagInnerHtml = this.liTagHtml;
        Intrinsics.checkNotNullParameter(liTagInnerHtml, "$liTagInnerHtml");
        String recipient = this.recipientId;
        Intrinsics.checkNotNullParameter(recipient, "$recipientId");
        String commentHtml = this.comment;
        Intrinsics.checkNotNullParameter(commentHtml, "$comment");
        boolean alternate = this.useAlternateSend;
        if (which != 0) {
            if (which == 1) {
                // Header for both branches: for sender N it is "> N" followed by a fixed suffix
                // and a newline.
                String quoted = StringUtil2.concatThree("> ", senderName, "さん\n");
                // Both spellings of the line break become newlines before tags are stripped, so
                // the breaks survive as line separators; a form such as <br/> with no space is not
                // matched by this pattern.
                Pattern compile = Pattern.compile("(<br />)|(<br>)");
                Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
                String replaceAll = compile.matcher(commentHtml).replaceAll("\n");
                Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
                StringUtil stringUtil = StringUtil.INSTANCE;
                String unescapeHtmlSpecialChars = stringUtil.unescapeHtmlSpecialChars(stringUtil.stripTags(replaceAll));
                Pattern newline = Pattern.compile("\n");
                Intrinsics.checkNotNullExpressionValue(newline, "compile(...)");
                Intrinsics.checkNotNullParameter(unescapeHtmlSpecialChars, "input");
                // split the plain text into lines
                Matcher matcher = newline.matcher(unescapeHtmlSpecialChars);
                List split;
                // Text with no newline, including the empty string, becomes a one-element list;
                // the empty case then trims to no lines and leaves only the header.
                if (!matcher.find()) {
                    split = CollectionsKt.listOf(unescapeHtmlSpecialChars.toString());
                } else {
                    ArrayList parts = new ArrayList<>(10);
                    int start = 0;
                    do {
                        parts.add(unescapeHtmlSpecialChars.subSequence(start, matcher.start()).toString());
                        start = matcher.end();
                    } while (matcher.find());
                    // The tail after the last newline is always added, so text ending in a newline
                    // yields a trailing empty string, which the trim below removes.
                    parts.add(unescapeHtmlSpecialChars.subSequence(start, unescapeHtmlSpecialChars.length()).toString());
                    split = parts;
                }
                // drop trailing empty lines
                List lines;
                trim: {
                    if (!split.isEmpty()) {
                        // Walks back to the last non-empty line; after previous(), nextIndex() is
                        // that line's index. Adding 1 gives the number of lines to keep, which is
                        // 2 for [foo, bar, "", ""]. An empty list or one with only empty lines
                        // ends at an empty list.
                        ListIterator listIterator = split.listIterator(split.size());
                        while (listIterator.hasPrevious()) {
                            if (((String) listIterator.previous()).length() != 0) {
                                lines = CollectionsKt.take((Iterable) split, listIterator.nextIndex() + 1);
                                break trim;
                            }
                        }
                    }
                    lines = CollectionsKt.emptyList();
                }
                String[] strArr = (String[]) ((Collection) lines).toArray(new String[0]);
                for (String line : strArr) {
                    // Interior blank lines are skipped as well, so the gap between paragraphs is
                    // not quoted. Example: "Hi<br>there &amp; you<br><br>" becomes [Hi, there &
                    // you, "", ""], trims to two lines and appends "> Hi\n> there & you\n" to the
                    // header.
                    if (line.length() > 0) {
                        quoted = quoted + "> " + line + "\n";
                    }
                }
                // Both reply methods get the same four arguments; the flag only chooses which
                // method is called.
                if (alternate) {
                    listItemActions.replyVoiceFromPage(liTagInnerHtml, quoted, recipient, true);
                    return;
                } else {
                    listItemActions.replyVoice(liTagInnerHtml, quoted, recipient, true);
                    return;
                }
            }
            // Any other index, such as a negative dialog button code, returns without starting a
            // reply.
            return;
        }
        // Item 0: the reply text is the header line alone, with no quoted comment.
        String header = StringUtil2.concatThree("> ", senderName, "さん\n");
        if (alternate) {
            listItemActions.replyVoiceFromPage(liTagInnerHtml, header, recipient, true);
        } else {
            listItemActions.replyVoice(liTagInnerHtml, header, recipient, true);
        }
    }
}
