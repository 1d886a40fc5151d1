/*
 * Loads filter lists and a whitelist from the config, and checks or censors chat against them.
 * Both check and filter normalize the message through the plugin's Normalizer and lowercase it,
 * then test in three passes. The first pass looks for URLs in the raw text for lists with
 * block-urls. The second tries each word token against every compiled pattern, as typed and with
 * repeated letters collapsed. The third tries any pattern whose source contains a space against
 * the whole lowercased text. check stops at the first hit, while filter masks every hit with
 * asterisks; whitelisted tokens are skipped before any pattern is tried.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.evteno.muzzle.Muzzle;

public class FilterManager {

    private final Muzzle plugin;
    private final Map<String, FilterList> filters;
    /**
     * Tokens are tested after lowercasing, so entries must be lowercase to match; config entries
     * are trimmed and lowercased on load.
     */
    private final Set<String> whitelist;
    private String defaultAction;
    /**
     * Counts compiled patterns only, so a pattern that failed to compile is not included.
     */
    private int patternCount;

    /**
     * A token is a run of letters, digits, underscore and the symbols $ @ ! # % & ' -, so a
     * spelling like "h@t!" stays one token instead of splitting at its symbols.
     */
    private static final Pattern WORD_PATTERN = Pattern.compile("[\\p{L}\\p{N}_$@!#%&'-]+");

    public FilterManager(Muzzle plugin) {
        this.plugin = plugin;
        // Keeps the config's order, so the first list in the config that matches is the one reported.
        this.filters = new LinkedHashMap<>();
        this.whitelist = new HashSet<>();
        this.patternCount = 0;
        loadConfig();
    }

    /**
     * Clears all state before rebuilding from the current config, so repeated calls give the same
     * lists rather than duplicates.
     */
    public void loadConfig() {
        filters.clear();
        whitelist.clear();
        patternCount = 0;

        FileConfiguration config = plugin.getConfig();
        // A list without its own action falls back to this value.
        defaultAction = config.getString("default-action", "hide");

        // Whitelist
        String[] defaultWhitelist = new String[] {
                "bypass", "bypassing", "bypassed",
                "class", "classic", "classify", "assassin", "scunthorpe",
                "pass", "passing", "passed", "compass", "grass", "glass", "mass", "brass", "embarrass", "passport", "password",
                "associate", "association", "asset", "assign", "assist", "assume", "assembly",
                "harass", "trespass", "casual", "cassette", "document", "title", "entity", "attitude",
                "shoe", "whoever",
                "grape", "grapes", "grapefruit", "drape", "drapes",
                "scraper", "scraping", "trapeze", "trapezoid", "therapy", "therapist", "therapeutic",
                "carpet", "carpeting", "paper", "papers", "parapet", "scrape", "rapper", "rappers", "rapping", "rapped"
        };
        // These built-in words are always present; config entries can add to the whitelist but
        // cannot remove them.
        for (String w : defaultWhitelist) {
            whitelist.add(w);
        }
        List<String> configWhitelist = config.getStringList("whitelist");
        if (configWhitelist != null) {
            for (String w : configWhitelist) {
                if (w != null && !w.trim().isEmpty()) {
                    whitelist.add(w.trim().toLowerCase());
                }
            }
        }

        ConfigurationSection filterLists = config.getConfigurationSection("filter-lists");
        if (filterLists == null) return;

        // Only top-level list names are walked; a key that is not a section, or whose enabled is
        // false, never reaches filters.
        for (String key : filterLists.getKeys(false)) {
            ConfigurationSection listConfig = filterLists.getConfigurationSection(key);
            if (listConfig == null) continue;

            boolean enabled = listConfig.getBoolean("enabled", true);
            if (!enabled) continue;

            String action = listConfig.getString("action", defaultAction);
            // Defaults to regex; for lists other than built-in, this flag decides in FilterList
            // whether patterns are quoted.
            boolean useRegex = listConfig.getBoolean("use-regex", true);
            boolean blockUrls = listConfig.getBoolean("block-urls", false);

            List<String> patterns = new ArrayList<>();

            // Only the list keyed "built-in" reads the bundled word file and custom-words. Both
            // are quoted as literals here, so they compile as regex whatever use-regex says.
            if ("built-in".equals(key)) {
                useRegex = true;
                patterns.addAll(loadBuiltinPatterns());

                List<String> customWords = listConfig.getStringList("custom-words");
                if (customWords != null) {
                    for (String word : customWords) {
                        if (word != null && !word.trim().isEmpty()) {
                            patterns.add(Pattern.quote(word.trim()));
                        }
                    }
                }
            } else {

                // Patterns from other lists are passed on exactly as written, and use-regex
                // decides how they compile.
                List<String> listedPatterns = listConfig.getStringList("patterns");
                if (listedPatterns != null) {
                    patterns.addAll(listedPatterns);
                }
            }

            FilterList filterList = new FilterList(key, action, useRegex, blockUrls, patterns);
            filters.put(key, filterList);
            // Adds the compiled count, not the listed count.
            patternCount += filterList.getCompiledPatterns().size();
        }
    }

    /**
     * Reads builtin-filter.txt from the plugin JAR, one word per line; each line is trimmed, blank
     * lines are skipped, and each word is quoted so it matches literally. A missing resource logs
     * a warning and yields an empty list. A read error logs the failure and keeps the words read
     * so far.
     */
    private List<String> loadBuiltinPatterns() {
        List<String> words = new ArrayList<>();

        File extracted = new File(plugin.getDataFolder(), "builtin-filter.txt");
        if (extracted.exists()) {
            // Remove any extracted copy; the list is always read from the JAR
            extracted.delete();
        }

        try (InputStream is = plugin.getResource("builtin-filter.txt");
             BufferedReader reader = is != null ? new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8)) : null) {
            if (reader == null) {
                plugin.getLogger().warning("Could not find builtin-filter.txt resource in JAR.");
                return words;
            }

            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty()) {
                    words.add(Pattern.quote(line));
                }
            }
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Failed to load builtin filter list", e);
        }

        return words;
    }

    /**
     * Drops each character equal to the one before it, so "heeelllo" becomes "helo"; this lets
     * stretched spellings meet the same patterns and whitelist entries. Null and empty input come
     * back unchanged.
     */
    private String collapseRepeats(String input) {
        if (input == null || input.isEmpty()) return input;
        StringBuilder sb = new StringBuilder(input.length());
        char last = 0;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != last) {
                sb.append(c);
                last = c;
            }
        }
        return sb.toString();
    }

    /**
     * A token counts as whitelisted if it is an entry, or if it and an entry collapse to the same
     * string: "paaasss" and "pass" both collapse to "pas". That second test walks the whole
     * whitelist for every token not found directly.
     */
    private boolean isWhitelisted(String word) {
        if (whitelist.contains(word)) return true;
        String collapsed = collapseRepeats(word);
        for (String w : whitelist) {
            if (collapseRepeats(w).equals(collapsed)) return true;
        }
        return false;
    }

    /**
     * Returns the first hit only. The order is URLs on the raw message, then single words, then
     * multi-word patterns. The config's list order decides which list is reported.
     */
    public FilterResult check(String message, String player) {
        String normalized = plugin.getNormalizer().normalize(message);
        String lower = normalized.toLowerCase();

        for (FilterList filterList : filters.values()) {
            if (!filterList.isBlockUrls()) continue;
            // The URL test reads the raw message and does not depend on the list. The first list
            // with block-urls is therefore the one reported, with the whole message as matched
            // text.
            if (plugin.getUrlFilter().containsUrl(message)) {
                return new FilterResult(true, filterList.getName(), filterList.getAction(), message);
            }
        }

        Matcher wordMatcher = WORD_PATTERN.matcher(lower);
        while (wordMatcher.find()) {
            String word = wordMatcher.group();

            if (isWhitelisted(word)) continue;

            // Each pattern is tried on the token as typed and on its collapsed form. A pattern
            // "spam" matches the token "sspaaamm" only through its collapsed form "spam".
            String collapsedWord = collapseRepeats(word);

            for (FilterList filterList : filters.values()) {
                for (Pattern pattern : filterList.getCompiledPatterns()) {
                    Matcher wordMatch = pattern.matcher(word);
                    Matcher collapsedMatch = pattern.matcher(collapsedWord);

                    // The as-typed form is tested first, so its text is the one reported when both
                    // forms hit.
                    if (wordMatch.find()) {
                        return new FilterResult(true, filterList.getName(), filterList.getAction(), wordMatch.group());
                    }
                    if (collapsedMatch.find()) {
                        return new FilterResult(true, filterList.getName(), filterList.getAction(), collapsedMatch.group());
                    }
                }
            }
        }

        // Only patterns whose source contains a space are tried here, against the whole text,
        // because tokens never contain spaces. This catches phrases spanning several tokens; a
        // quoted custom word with a space inside qualifies too.
        for (FilterList filterList : filters.values()) {
            for (Pattern pattern : filterList.getCompiledPatterns()) {
                if (pattern.pattern().contains(" ")) {
                    Matcher m = pattern.matcher(lower);
                    if (m.find()) {
                        return new FilterResult(true, filterList.getName(), filterList.getAction(), m.group());
                    }
                }
            }
        }

        return FilterResult.none();
    }

    /**
     * Returns the message with URLs censored by UrlFilter, and with every matched token or phrase
     * overwritten character by character with asterisks, so each span keeps its length. Matching
     * runs on the normalized lowercase text, but masking writes into a copy of the original, so
     * the player's own characters are the ones hidden.
     */
    public String filter(String message) {
        String normalized = plugin.getNormalizer().normalize(message);
        String lower = normalized.toLowerCase();
        StringBuilder result = new StringBuilder(message);

        for (FilterList filterList : filters.values()) {
            if (!filterList.isBlockUrls()) continue;
            // Runs once for each list with block-urls, each time over the text already censored.
            result = new StringBuilder(plugin.getUrlFilter().censorUrls(result.toString()));
        }

        Matcher wordMatcher = WORD_PATTERN.matcher(lower);
        while (wordMatcher.find()) {
            String word = wordMatcher.group();
            int start = wordMatcher.start();
            int end = wordMatcher.end();

            if (isWhitelisted(word)) continue;

            String collapsedWord = collapseRepeats(word);
            boolean matched = false;

            for (FilterList filterList : filters.values()) {
                for (Pattern pattern : filterList.getCompiledPatterns()) {
                    // Stops at the first pattern in any list that hits the token or its collapsed
                    // form. Which list hit does not matter here, only that one did.
                    if (pattern.matcher(word).find() || pattern.matcher(collapsedWord).find()) {
                        matched = true;
                        break;
                    }
                }
                if (matched) break;
            }

            if (matched) {
                // end is exclusive, so the last character end-1 is mapped and one is added back. A
                // token spanning normalized 4 to 8 masks original positions 4 through 7.
                int origStart = toOriginalIndex(message, normalized, start);
                int origEnd = toOriginalIndex(message, normalized, end - 1) + 1;
                // Skips a span that starts out of range or would run past the builder.
                if (origStart < 0 || origEnd > result.length()) continue;
                for (int i = origStart; i < origEnd; i++) {
                    result.setCharAt(i, '*');
                }
            }
        }

        for (FilterList filterList : filters.values()) {
            for (Pattern pattern : filterList.getCompiledPatterns()) {
                if (pattern.pattern().contains(" ")) {
                    Matcher m = pattern.matcher(lower);
                    // Unlike check, every occurrence of the phrase is masked, not just the first.
                    while (m.find()) {
                        int origStart = toOriginalIndex(message, normalized, m.start());
                        int origEnd = toOriginalIndex(message, normalized, m.end() - 1) + 1;
                        if (origStart >= 0 && origEnd <= result.length()) {
                            for (int i = origStart; i < origEnd; i++) {
                                result.setCharAt(i, '*');
                            }
                        }
                    }
                }
            }
        }

        return result.toString();
    }

    /**
     * Maps a position in the normalized text back to the original. Normalizer replaces characters
     * one for one, so both strings have the same length and the walk returns normalizedIndex
     * itself. An index outside the normalized text gives -1, which callers treat as a span to
     * skip.
     */
    private int toOriginalIndex(String original, String normalized, int normalizedIndex) {
        if (normalizedIndex < 0 || normalizedIndex >= normalized.length()) return -1;
        int origPos = 0;
        int normPos = 0;
        while (origPos < original.length() && normPos < normalized.length()) {
            if (normPos == normalizedIndex) return origPos;
            origPos++;
            normPos++;
        }
        return origPos;
    }

    /**
     * Muzzle.reload calls this after reloading the config and the Normalizer.
     */
    public void reload() {
        loadConfig();
    }

    public Map<String, FilterList> getFilters() {
        return filters;
    }

    public String getDefaultAction() {
        return defaultAction;
    }

    public int getPatternCount() {
        return patternCount;
    }
}
