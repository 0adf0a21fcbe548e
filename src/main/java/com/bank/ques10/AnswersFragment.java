/*
 * Renders one question page: a numbered heading, the description and the answer as Markdown, with
 * the info text beneath them. The values arrive through setAsset before the view is built and are
 * copied into instance state. This lets a fragment that the system recreates without setAsset
 * rebuild the same page.
 */
package com.bank.ques10;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.tiagohm.markdownview.MarkdownView;
import br.tiagohm.markdownview.css.InternalStyleSheet;
import br.tiagohm.markdownview.css.styles.Bootstrap;

public class AnswersFragment extends Fragment {

    private int position;
    private String id;
    private String seq;
    private String title;
    private String desc;
    private String info;
    private String answer;
    /**
     * Key for the id in saved state; its presence marks a bundle that holds a full page.
     */
    private static final String BUNDLE_ASSET="id";

    /**
     * An empty anonymous subclass of the Bootstrap style sheet, applied to the Markdown view.
     */
    private InternalStyleSheet mStyle = new Bootstrap() {};
    MarkdownView mvTitle;
    TextView tvInfo;

    public AnswersFragment() {
    }

    /**
     * Must be called before the view is created; otherwise id stays null and onCreateView returns
     * the layout with no content.
     */
    public void setAsset(int position, String id, String seq, String title, String desc, String info, String answer) {
        this.position=position;
        this.id=id;
        this.seq=seq;
        this.title=title;
        this.desc=desc;
        this.info=info;
        this.answer=answer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.answers_fragment_page, container, false);
        // After recreation the page is rebuilt from what onSaveInstanceState kept.
        if(savedInstanceState!=null && id==null){
            if (savedInstanceState.containsKey(BUNDLE_ASSET)){
                id = savedInstanceState.getString(BUNDLE_ASSET);
                position = savedInstanceState.getInt("position");
                title = savedInstanceState.getString("title");
                desc = savedInstanceState.getString("desc");
                info = savedInstanceState.getString("info");
                answer = savedInstanceState.getString("answer");
            }

        }
        if(id!=null){
            tvInfo = rootView.findViewById(R.id.tvInfo);
            mvTitle = rootView.findViewById(R.id.markdown_viewTitle);
            mvTitle.addStyleSheet(mStyle);
            // Each { in the title, description and answer gets a backslash before it; with
            // position 0 and title What is X, the first line reads ### 1. What is X, and four line
            // breaks separate the description from the answer.
            mvTitle.loadMarkdown("### "+(position+1)+". "+ title.replace("{", "\\{") + "\n" + desc.replace("{", "\\{") + "\n\n\n\n"+answer.replace("{", "\\{"));
            tvInfo.setText(info);
            // An empty info string hides the text view so that it takes no space in the layout.
            if(info.contentEquals("")){
                tvInfo.setVisibility(View.GONE);
            }else{
                tvInfo.setVisibility(View.VISIBLE);
            }
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        View view = getView();
        // The page is written only while the fragment has a view.
        if (view!=null) {
            // These keys match the ones read in onCreateView; seq is not stored.
            outState.putString(BUNDLE_ASSET, id);
            outState.putInt("position", position);
            outState.putString("title", title);
            outState.putString("desc", desc);
            outState.putString("info", info);
            outState.putString("answer", answer);
        }
    }
}
