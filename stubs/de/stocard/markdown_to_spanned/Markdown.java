// Stands in for markdown_to_spanned's Markdown (not served): commonmark renders the markdown to HTML, android.text.Html turns that into a Spanned.
package de.stocard.markdown_to_spanned;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class Markdown {
    // A message without that text (null) gives empty text.
    public static Spanned fromMarkdown(String markdown) {
        if (markdown == null) {
            return new SpannableStringBuilder();
        }
        String html = HtmlRenderer.builder().build().render(Parser.builder().build().parse(markdown));
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        // Html ends the last paragraph with a line break; the text ends with its last character.
        while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text.delete(text.length() - 1, text.length());
        }
        return text;
    }
}
