package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.evteno.muzzle.Muzzle;

/**
 * Finds links in chat: http:// and https:// addresses, www. hosts, and dotted host names that end
 * in a common top-level domain, such as example.com.
 */
public class UrlFilter {

    /**
     * The last branch needs one of these endings at a word boundary, so example.com matches and
     * 1.5 or m.p.h do not.
     */
    private static final Pattern URL_PATTERN = Pattern.compile(
            "\\bhttps?://\\S+|\\bwww\\.\\S+"
                    + "|\\b[a-z0-9-]+(\\.[a-z0-9-]+)*\\.(com|net|org|info|io|gg|co|me|tv|xyz|us|uk|de|eu|ru)\\b(/\\S*)?",
            Pattern.CASE_INSENSITIVE);

    /**
     * Takes the plugin like the other components, but reads no setting, so Muzzle.reload leaves it
     * alone.
     */
    public UrlFilter(Muzzle plugin) {
    }

    public boolean containsUrl(String text) {
        return URL_PATTERN.matcher(text).find();
    }

    /**
     * Replaces each link with as many '*' as it has characters, so indexes into the text stay
     * valid for FilterManager.filter.
     */
    public String censorUrls(String text) {
        StringBuilder result = new StringBuilder(text);
        Matcher matcher = URL_PATTERN.matcher(text);
        // Stars keep the length, so indexes from matching the original text fit the builder.
        while (matcher.find()) {
            for (int i = matcher.start(); i < matcher.end(); i++) {
                result.setCharAt(i, '*');
            }
        }
        return result.toString();
    }
}
