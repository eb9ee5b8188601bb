/*
 * Handles a choice in a dialog shown for a comment, in one of two modes fixed by which constructor
 * was used. In mode 0 it parses the comment's HTML for the commenter name and numeric id, stores
 * the name in shared preferences and opens a reply composer, either with a bare header or with the
 * comment body quoted line by line. In mode 1 it launches an activity with the stored text as the
 * LOCATION extra. PostResultCallback reads the stored name back when a post fails.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.quasatro.util.IOUtil;
import jp.quasatro.util.MyContext;
import jp.quasatro.util.StringUtil;
import jp.quasatro.util.TkConfig;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import app.detail.DetailCommentActions;
import app.tracking.MixiUtils;
import app.util.StringUtil2;
import tkmv.ui.DetailActivity;

/**
 * mode 0: comment menu (reply / quoted reply), mode 1: open the profile url.
 */
public final class CommentMenuClickListener implements DialogInterface.OnClickListener {
    /**
     * In mode 0 an HTML fragment of one comment, in mode 1 the value handed over as LOCATION.
     */
    public final String text;
    public final int mode;
    public final DetailCommentController owner;

    /**
     * Only the parameter order separates this mode 1 constructor from the mode 0 one below.
     */
    public CommentMenuClickListener(DetailCommentController detailCommentController, String str) {
        mode = 1;
        this.owner = detailCommentController;
        this.text = str;
    }

    public CommentMenuClickListener(String str, DetailCommentController detailCommentController) {
        mode = 0;
        this.text = str;
        this.owner = detailCommentController;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        String concatThree;

        int i = this.mode;
        String text = this.text;
        DetailCommentController commentController = this.owner;

        DetailActivity detailActivity;

        Object obj;
        switch (i) {
            case 0:
                // The first capture group is taken: the anchor text inside dt as the name, and the
                // digits after id= in an href as the id.
                String matchString = StringUtil.extractMatchString("<dt><a.*?>(.*?)</a", text);
                String matchString2 = StringUtil.extractMatchString("<a href=\".*?id=([0-9]+)\"", text);

                detailActivity = commentController.activity;
                // Item 0 is a plain reply whose text is only the header, e.g. a name A gives ">
                // Aさん" plus a newline; items other than 0 and 1 do nothing.
                if (which == 0) {
                    String concatThree2 = StringUtil2.concatThree("> ", matchString, "さん\n");
                    // Saved so a failed post can reopen the composer with the same name.
                    SharedPreferences sharedPreferences = MyContext.INSTANCE.getContext().getSharedPreferences("TkViewer", 0);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("LastCommentNameForComment", matchString);
                    edit.apply();
                    new DetailCommentActions(detailActivity, 2).openReplyCompose(matchString, concatThree2, matchString2);
                    return;
                }
                if (which == 1) {
                    concatThree = StringUtil2.concatThree("> ", matchString, "さん\n");
                    String matchString3 = StringUtil.extractMatchString("<dd>(.*?)</dd>", text);
                    TkConfig tkConfig = TkConfig.INSTANCE;
                    if (tkConfig.getDebugMode()) {
                        IOUtil.INSTANCE.dumpFileToInternalStorageAppFilesDirectory("comment_menu_target_html.txt", text);
                    }
                    // Line breaks become newlines before tags are stripped and entities unescaped,
                    // so the body keeps its lines.
                    Pattern compile = Pattern.compile("(<br />)|(<br>)");
                    String replaceAll = compile.matcher(matchString3).replaceAll("\n");
                    StringUtil stringUtil = StringUtil.INSTANCE;
                    String stripTags = stringUtil.unescapeHtmlSpecialChars(stringUtil.stripTags(replaceAll));
                    Pattern compile2 = Pattern.compile("\n");
                    Matcher matcher = compile2.matcher(stripTags);
                    List wrapInList;
                    // Splits on newlines keeping empty pieces: x, newline, y, newline gives the
                    // pieces x, y and an empty string; text with no newline is passed whole to
                    // wrapInList.
                    if (!matcher.find()) {
                        wrapInList = MixiUtils.wrapInList(stripTags.toString());
                    } else {
                        ArrayList lines = new ArrayList<>(10);
                        int i2 = 0;
                        do {
                            lines.add(stripTags.subSequence(i2, matcher.start()).toString());
                            i2 = matcher.end();
                        } while (matcher.find());
                        lines.add(stripTags.subSequence(i2, stripTags.length()).toString());
                        wrapInList = lines;
                    }

                    // drop trailing empty lines
                    trimTrailing:
                    {
                        // Walks back from the end to the last non-empty line; nextIndex then
                        // equals its index, so take keeps everything up to it, e.g. [a, "", b, "",
                        // ""] becomes [a, "", b]. An empty list or one holding only empty lines
                        // becomes EmptyList.
                        if (!wrapInList.isEmpty()) {
                            ListIterator listIterator = wrapInList.listIterator(wrapInList.size());
                            while (listIterator.hasPrevious()) {
                                if (((String) listIterator.previous()).length() != 0) {
                                    obj = CollectionsKt.take(wrapInList, listIterator.nextIndex() + 1);
                                    break trimTrailing;
                                }
                            }
                        }
                        obj = EmptyList.INSTANCE;
                    }

                    // Empty lines left inside the body are skipped here; each other line is
                    // appended after the header as "> " plus the line plus a newline.
                    for (String line : (String[]) ((Collection) obj).toArray(new String[0])) {
                        if (line.length() > 0) {
                            concatThree = concatThree + "> " + line + "\n";
                        }
                    }
                    SharedPreferences sharedPreferences2 = MyContext.INSTANCE.getContext().getSharedPreferences("TkViewer", 0);
                    SharedPreferences.Editor edit2 = sharedPreferences2.edit();
                    edit2.putString("LastCommentNameForComment", matchString);
                    edit2.apply();
                    new DetailCommentActions(detailActivity, 2).openReplyCompose(matchString, concatThree, matchString2);
                    return;
                }
                return;
            // Mode 1: the intent comes from the activity's ad config and is started through
            // detailLauncher with no options.
            default:
                DetailActivity detailActivity2 = commentController.activity;
                Intent createIntent = detailActivity2.getAdConfig().createIntent(detailActivity2);
                createIntent.putExtra("LOCATION", text);
                detailActivity2.detailLauncher.launch(createIntent, null);
                return;
        }
    }
}
