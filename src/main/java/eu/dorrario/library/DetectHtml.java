package eu.dorrario.library;

import java.util.regex.Pattern;

/**
 * Tells text that holds HTML markup from plain text.
 */
public class DetectHtml {

    /**
     * An opening, closing or empty tag such as &lt;b&gt;, &lt;/p&gt; or &lt;br/&gt;, or an entity such
     * as &amp;amp; or &amp;#39;.
     */
    private static final Pattern HTML = Pattern.compile(
            "</?[a-zA-Z][a-zA-Z0-9]*(\\s[^<>]*)?/?>|&(#[0-9]+|#x[0-9a-fA-F]+|[a-zA-Z]+);");

    public boolean isHtml(String text) {
        return text != null && HTML.matcher(text).find();
    }
}
