package service

import android.content.Context
import tkmv.model.Article
import tkmv.model.ParseTarget
import tkmv.parser.MZ3DetailParser

/**
 * Builds the detail parser for a page URL (community, voice or plain detail parser, chosen by
 * MZ3DetailParser.createInstance).
 */
class DetailParserProvider {
    fun createParser(context: Context, target: ParseTarget, location: String?): MZ3DetailParser {
        return MZ3DetailParser.Companion.createInstance(context, target, Article(), location)
    }
}
