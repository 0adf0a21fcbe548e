// Stand-in for InternalStyleSheet of the MarkdownView library (br.tiagohm.markdownview).
// Holds CSS rules as text, in the order they were added, and gives them back as one
// style sheet for MarkdownView to put in a <style> element.
package br.tiagohm.markdownview.css;

public class InternalStyleSheet {

    private final StringBuilder css = new StringBuilder();

    // Adds one rule, e.g. addRule("h1", "color: #333", "margin: 0").
    public InternalStyleSheet addRule(String selector, String... declarations) {
        css.append(selector).append(" {");
        for (String declaration : declarations) {
            css.append(' ').append(declaration).append(';');
        }
        css.append(" }\n");
        return this;
    }

    public String toCss() {
        return css.toString();
    }
}
