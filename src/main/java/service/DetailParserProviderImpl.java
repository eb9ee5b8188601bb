package service;

import android.content.Context;

import app.activity.AppSettings;
import app.activity.TextZoomSettings;
import tkmv.model.Article;
import tkmv.model.ParseTarget;
import tkmv.model.Theme;
import tkmv.parser.MZ3DetailParser;

/**
 * The detail parser for a page URL: community, voice or plain detail parser, as
 * MZ3DetailParser.createInstance chooses. Its Article carries the display settings the generators
 * read: the body size in percent, the theme's CSS colours and the background image path.
 */
public final class DetailParserProviderImpl implements DetailParserProvider {
    @Override
    public MZ3DetailParser createParser(Context context, ParseTarget target, String location) {
        return MZ3DetailParser.Companion.createInstance(context, target, displayOption(), location);
    }

    /** The display settings the generators read, in the Article they take as option. */
    public static Article displayOption() {
        Article option = new Article();
        option.rating = TextZoomSettings.bodyBaseSizePercent;
        option.iconUrl = Theme.cssBaseColor;
        option.date = Theme.cssBgColor;
        option.body = Theme.cssClearBgColor;
        option.name = Theme.cssEmColor;
        option.url = Theme.cssAnchorColor;
        option.memo = AppSettings.bgImagePath;
        return option;
    }
}
