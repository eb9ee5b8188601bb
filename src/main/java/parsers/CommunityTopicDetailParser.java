package parsers;

import tkmv.model.CommentFinder;

/**
 * A detail parser that keeps the community topic it parsed, for the comment actions.
 */
public interface CommunityTopicDetailParser {
    CommentFinder getMMcCommunityTopic();
}
