package service;

import android.content.Context;

import tkmv.model.Article;
import tkmv.model.ParseTarget;
import tkmv.parser.MZ3DetailParser;

/**
 * The detail parser for a page URL: community, voice or plain detail parser, as
 * MZ3DetailParser.createInstance chooses.
 */
public final class DetailParserProviderImpl implements DetailParserProvider {
    @Override
    public MZ3DetailParser createParser(Context context, ParseTarget target, String location) {
        return MZ3DetailParser.Companion.createInstance(context, target, new Article(), location);
    }
}
