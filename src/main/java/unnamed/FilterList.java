/*
 * Holds one configured filter list and compiles its patterns once, case-insensitively, at
 * construction. When useRegex is false, each pattern is quoted so it matches as literal text. A
 * pattern that fails to compile is dropped without notice, so getCompiledPatterns can be shorter
 * than getPatterns and their positions need not line up.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FilterList {
    private final String name;
    private final String action;
    private final boolean useRegex;
    private final boolean blockUrls;
    private final List<String> patterns;
    private final List<Pattern> compiledPatterns;

    public FilterList(String name, String action, boolean useRegex, boolean blockUrls, List<String> patterns) {
        this.name = name;
        this.action = action;
        this.useRegex = useRegex;
        this.blockUrls = blockUrls;
        // The ArrayList constructor copies the caller's list, so later changes to that list do not
        // reach this object.
        this.patterns = new ArrayList<>(patterns);
        this.compiledPatterns = new ArrayList<>();
        
        for (String pattern : this.patterns) {
            try {
                if (useRegex) {
                    compiledPatterns.add(Pattern.compile(pattern, Pattern.CASE_INSENSITIVE));
                } else {
                    compiledPatterns.add(Pattern.compile(Pattern.quote(pattern), Pattern.CASE_INSENSITIVE));
                }
            } catch (PatternSyntaxException e) {
                // Skip invalid patterns
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getAction() {
        return action;
    }

    public boolean isUseRegex() {
        return useRegex;
    }

    public boolean isBlockUrls() {
        return blockUrls;
    }

    public List<String> getPatterns() {
        return patterns;
    }

    public List<Pattern> getCompiledPatterns() {
        return compiledPatterns;
    }
}
