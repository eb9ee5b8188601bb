// Appended after a rendered page: jumps to the anchor set in commentJumpToHash.
if (typeof commentJumpToHash != 'undefined' && commentJumpToHash) {
    location.hash = commentJumpToHash;
}
