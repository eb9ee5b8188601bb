package service;

import android.content.Context;

import tkmv.model.ParseTarget;
import tkmv.parser.MZ3DetailParser;

/**
 * Makes the page parser for a location (the compose screens preview the page they answer).
 */
public interface DetailParserProvider {
    MZ3DetailParser createParser(Context context, ParseTarget target, String location);
}
