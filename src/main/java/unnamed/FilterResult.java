/*
 * Holds the immutable outcome of FilterManager.check: whether anything matched, plus the list
 * name, its action and the matched text. none() returns one shared instance with matched false and
 * every other field null, so callers must test isMatched before reading the rest.
 */
package unnamed;

public class FilterResult {
    private static final FilterResult NONE = new FilterResult(false, null, null, null);

    private final boolean matched;
    private final String filterName;
    private final String action;
    private final String matchedText;

    public FilterResult(boolean matched, String filterName, String action, String matchedText) {
        this.matched = matched;
        this.filterName = filterName;
        this.action = action;
        this.matchedText = matchedText;
    }

    public static FilterResult none() {
        return NONE;
    }

    public boolean isMatched() {
        return matched;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getAction() {
        return action;
    }

    public String getMatchedText() {
        return matchedText;
    }
}
