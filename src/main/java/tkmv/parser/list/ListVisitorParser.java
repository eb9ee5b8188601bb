/*
 * Rebuilds a ListItem's children from the visitor-history HTML page. After clearing, it adds a
 * category header showing the access counter and an item linking to the self-visitor page. It then
 * adds one basic item per visitor entry read with jsoup, and finally any pager link from
 * ListParserUtil. Visitors are grouped in the page by date blocks, and each entry's date text is
 * the block's dt text followed by the entry's time.
 */
package tkmv.parser.list;

import app.connection.UrlUtil;
import util.HtmlBuilder;
import java.util.ArrayList;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;
import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;
import tkmv.model.UrlText;
import tkmv.model.ViewMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import app.keymap.AppSetupUtils;
import tkmv.R;
import app.util.StringUtil2;

public final class ListVisitorParser {

    public final void parse(final String responseText, final ListItem top) {

        // 初期化
        final ArrayList<ListItem> items = top.items;
        items.clear();


        // アクセスカウンター
        final var accessCounter = StringUtil.INSTANCE.extractMatchString(
                "<div .*?\"accessCounter\">.*?<span>(.*?)</span>", responseText, "?");
        // Header category linking back to the visitor list; its title embeds the counter text,
        // with "?" passed as the fallback when no counter span matches.
        items.add(UrlUtil.createCategory(ElementGroup.ListVisitorDay,
                StringUtil2.concatWithChar("訪問者 (総アクセス数:", accessCounter, ')'),
                "https://mixi.jp/list_visitor.pl",
                R.drawable.cihc_foot, ViewMode.ViewWithMainView));
        // Item for the self-visitor page, placed second so the visitors follow it.
        final ListItem selfVisitor = UrlUtil.createItem(null, null, 15);
        selfVisitor.url = "https://mixi.jp/list_self_visitor.pl";
        selfVisitor.title = "自分が訪問した人";
        items.add(selfVisitor);

        if (true) {
            final Document doc;
            try {
                doc = Jsoup.parse(responseText);
                final Elements dl = doc.select("div.visitorList > dl.unit");
                // Each dl.unit is one date group, and its dt text prefixes the time of each entry
                // inside it, e.g. "今日" and "12:00" give "今日 12:00".
                for (final Element aDl : dl) {
                    final String date = aDl.select("dt").text();
                    MyLog.d("parseVisitor: date[" + date + "]");

                    final Elements lis = aDl.select("ul.listLog > li");
                    for (final Element aLi : lis) {
                        final ListItem aa = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                        aa.setUrl(AppSetupUtils
                                .toAbsoluteUrl(aLi.select("p.nickname a").attr("href")));
                        aa.title = aLi.select("p.nickname a").text();
                        aa.imageUrl = aLi.select("p.thumbnail img").attr("src");
                        aa.setDate(date + " " + aLi.select("p.time").text());
                        // The body is the relation text with a leading space.
                        aa.setBody(" " + aLi.select("p.relation").text());
                        // The friend marker icon is looked up in the nickname paragraph's HTML.
                        aa.number = ListParserUtil.INSTANCE.getFriendIconByImgUrl(
                                aLi.select("p.nickname").html());

                        // サイド情報
                        final Elements relationElements = aLi.select("p.relation a");
                        // A link in the relation paragraph becomes the single child; jsoup takes
                        // the href of the first link carrying one and joins the text of all the
                        // links.
                        if (relationElements.size() >= 1) {
                            aa.children = new ArrayList<>();
                            aa.children.add(new UrlText(AppSetupUtils
                                    .toAbsoluteUrl(relationElements.attr("href")),
                                    relationElements.text()));
                        }

                        items.add(aa);
                    }
                }
            } catch (final Exception e) {
                // Any failure during parsing stops the loops; items added before it stay, and the
                // pager step still runs.
                MyLog.e(e);
            }
        }

        // The header item is first, so the pager item copies its number.
        ListParserUtil.INSTANCE.parse次を表示(responseText, items);


            HtmlBuilder.log(items, new StringBuilder("count: "));

    }

}
