/*
 * Mutable poster details: nickname, profile link and icon link, all null until set. equals is not
 * overridden, so comparisons are by identity.
 */
package tkmv.model;

public final class UserProfile {
    public String nickname;
    public String profileUrl;
    public String iconUrl;

    @Override
    public final String toString() {
        return new StringBuilder("McUser{nickname='")
                .append(nickname).append("', profileUrl='").
                append(profileUrl).append("', iconUrl='").append(iconUrl).append("'}").toString();
    }
}
