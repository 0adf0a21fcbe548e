// Stand-in for the Bootstrap style of the MarkdownView library (br.tiagohm.markdownview).
// A small, plain, readable style sheet: sans-serif body text, spaced headings, boxed code and
// quotes, bordered tables and images that fit the screen width.
package br.tiagohm.markdownview.css.styles;

import br.tiagohm.markdownview.css.InternalStyleSheet;

public class Bootstrap extends InternalStyleSheet {

    public Bootstrap() {
        addRule("body", "font-family: sans-serif", "font-size: 16px", "line-height: 1.5",
                "color: #333333", "background-color: #ffffff", "margin: 0", "padding: 8px",
                "word-wrap: break-word");
        addRule("h1, h2, h3, h4, h5, h6", "font-weight: 500", "line-height: 1.2",
                "margin-top: 12px", "margin-bottom: 8px");
        addRule("h1", "font-size: 2em");
        addRule("h2", "font-size: 1.6em");
        addRule("h3", "font-size: 1.3em");
        addRule("p, ul, ol, pre, blockquote, table", "margin-top: 0", "margin-bottom: 12px");
        addRule("a", "color: #337ab7", "text-decoration: none");
        addRule("code", "font-family: monospace", "font-size: 90%", "padding: 2px 4px",
                "color: #c7254e", "background-color: #f9f2f4", "border-radius: 4px");
        addRule("pre", "padding: 8px", "overflow: auto", "background-color: #f5f5f5",
                "border: 1px solid #cccccc", "border-radius: 4px");
        addRule("pre code", "padding: 0", "color: inherit", "background-color: transparent");
        addRule("blockquote", "padding: 8px 16px", "border-left: 4px solid #eeeeee",
                "color: #777777");
        addRule("table", "border-collapse: collapse");
        addRule("th, td", "padding: 6px", "border: 1px solid #dddddd");
        addRule("img", "max-width: 100%");
        addRule("hr", "border: 0", "border-top: 1px solid #eeeeee");
    }
}
