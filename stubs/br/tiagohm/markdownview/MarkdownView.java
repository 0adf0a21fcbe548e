// Stand-in for MarkdownView of the MarkdownView library (br.tiagohm.markdownview).
// A WebView that renders markdown to HTML with commonmark and shows it as a page whose
// <style> element holds the CSS of the added style sheets.
package br.tiagohm.markdownview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import java.util.ArrayList;
import java.util.List;

import br.tiagohm.markdownview.css.InternalStyleSheet;

public class MarkdownView extends WebView {

    private final List<InternalStyleSheet> styleSheets = new ArrayList<>();

    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkdownView addStyleSheet(InternalStyleSheet styleSheet) {
        if (styleSheet != null && !styleSheets.contains(styleSheet)) {
            styleSheets.add(styleSheet);
        }
        return this;
    }

    public void loadMarkdown(String markdown) {
        Parser parser = Parser.builder().build();
        // This stub renders plain CommonMark only, whereas the library's MarkdownView renders with
        // flexmark and extensions such as tables.
        HtmlRenderer renderer = HtmlRenderer.builder().build();
        String body = renderer.render(parser.parse(markdown == null ? "" : markdown));

        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n")
                .append("<style>\n");
        for (InternalStyleSheet styleSheet : styleSheets) {
            html.append(styleSheet.toCss());
        }
        html.append("</style>\n</head>\n<body>\n").append(body).append("</body>\n</html>\n");

        loadDataWithBaseURL("file:///android_asset/", html.toString(), "text/html", "UTF-8", null);
    }
}
