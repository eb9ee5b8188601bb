/*
 * Renders a community questionnaire page as HTML into the caller's StringBuilder.
 * makeViewEventHtml writes the first comment's body as the main area, then the later comments
 * through MixiCoreGeneratorUtil. A pager is built only when mParseTarget, set through
 * setMParseTarget, is ParseTarget.ForDetailView.
 */
package tkmv.parser;

import tkmv.model.BbsComment;
import tkmv.model.EnqueteTopic;
import tkmv.model.ParseTarget;

import java.util.ArrayList;

import jp.quasatro.util.SplitTimeLogger;

public final class MixiCoreEnqueteGenerator {
    private ParseTarget mParseTarget;

    /**
     * Requires at least one comment, and appends its body unescaped.
     */
    private final void makeViewEnqueteBody(StringBuilder sb, EnqueteTopic enquete) {
        BbsComment firstComment = enquete.comments.get(0);
        sb.append("<div class=\"main_area\">");
        sb.append(firstComment.body);
        sb.append("</div><!-- /main_area -->");
    }

    private final void makeViewEnqueteComment(StringBuilder sb, EnqueteTopic enquete, String url, String response) {
        SplitTimeLogger l = new SplitTimeLogger();
        // Comment controls follow the fetched page: they are on only if the response contains the
        // comment form's action attribute.
        boolean commentEnabled = response.contains("action=\"add_community_comment.pl");
        String pagerHtml = "";
        if (this.mParseTarget == ParseTarget.ForDetailView) {
            pagerHtml = MixiCoreGeneratorUtil.INSTANCE.makePagerHtml(response, url, CommunityPageType.ENQUETE, enquete.communityId, commentEnabled);
        }
        l.add("コメント抽出完了");
        sb.append("<dl>");
        // Index 0 was rendered as the body, so with a single comment only the empty dl and, in
        // detail view, one trailing pager are written.
        if (enquete.comments.size() >= 2) {
            ArrayList<BbsComment> comments_subList = enquete.comments;
            l.add("コメント: " + comments_subList.size());
            sb.append(pagerHtml);
            l.add("コメントループ開始");
            int i = 1;
            int size = comments_subList.size();
            while (i < size) {
                l.add("---- コメント[" + i + '/' + comments_subList.size() + ']');
                MixiCoreGeneratorUtil mixiCoreGeneratorUtil = MixiCoreGeneratorUtil.INSTANCE;
                mixiCoreGeneratorUtil.makeViewBbsHtmlOneComment(sb, commentEnabled, comments_subList.get(i), this.mParseTarget);
                i++;
            }
        }
        if (this.mParseTarget == ParseTarget.ForDetailView) {
            sb.append(pagerHtml);
        }
        sb.append("</dl>");
        l.add("完了");
        l.dump("_makeViewEnqueteComment");
    }

    public final ParseTarget getMParseTarget() {
        return this.mParseTarget;
    }

    public final void makeViewEventHtml(String responseText, StringBuilder sb, String location, EnqueteTopic enquete) {
        makeViewEnqueteBody(sb, enquete);
        makeViewEnqueteComment(sb, enquete, location, responseText);
    }

    public final void setMParseTarget(ParseTarget parseTarget) {
        this.mParseTarget = parseTarget;
    }
}
