/*
 * The bar keeps two counters, currentPage and totalPage, both starting at 1, and every button,
 * setter and the constructor change them and then call updateView, which redraws the edit field,
 * the "/N" label and the enabled state of both arrows from those counters alone. Loading is left
 * to the delegate: goToPage records the page and redraws before it calls the delegate, so the bar
 * already shows the new page while it loads. updatePagerInfo is the only way totalPage changes.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brasanix.base.activity.delegate.GoToPageDelegate;
import com.brasanix.base.activity.utils.MCResource;

/**
 * Paging footer of a list: previous and next buttons, the current page in an edit field, the
 * page count, and a button that jumps to the page typed in. Every page change goes through
 * goToPage, which records the page and hands it to the delegate; pages are 1-based.
 */
public class MCFooterPagerBar {
    /**
     * Receives every page chosen here; in the shown code it is called only from goToPage.
     */
    private GoToPageDelegate delegate;
    private MCResource resource;
    private View view;
    private Button prePageBtn;
    private Button nextPageBtn;
    private EditText pageEdit;
    private TextView totalPageText;
    private Button goToBtn;

    /**
     * Both start at 1, so a bar redrawn in the constructor before any data shows 1 and "/1" with
     * both arrows disabled.
     */
    private int currentPage = 1;
    private int totalPage = 1;

    public MCFooterPagerBar(Context context, GoToPageDelegate delegate) {
        this.delegate = delegate;
        this.resource = MCResource.getInstance(context);

        // Inflated without a parent: the caller adds getView() as a list footer.
        view = LayoutInflater.from(context).inflate(
                resource.getLayoutId("mc_forum_widget_footer_page_bar"), null);
        prePageBtn = (Button) view.findViewById(resource.getViewId("mc_forum_pre_page_btn"));
        nextPageBtn = (Button) view.findViewById(resource.getViewId("mc_forum_next_page_btn"));
        pageEdit = (EditText) view.findViewById(resource.getViewId("mc_forum_page_edit"));
        totalPageText = (TextView) view.findViewById(resource.getViewId("mc_forum_total_page_text"));
        goToBtn = (Button) view.findViewById(resource.getViewId("mc_forum_go_to_btn"));

        prePageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the enabled-state rule, so a click on page 1 never asks for page 0.
                if (currentPage > 1) {
                    goToPage(currentPage - 1);
                }
            }
        });
        nextPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage < totalPage) {
                    goToPage(currentPage + 1);
                }
            }
        });
        goToBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a number between 1 and the page count, other than the current page,
                // starts a load; anything else just shows the current page again.
                int page;
                try {
                    // Empty or non-numeric text falls back to the current page, which fails the
                    // page != currentPage test and only redraws; e.g. with 5 pages on page 2,
                    // typing 9 redraws 2 and typing 4 loads page 4.
                    page = Integer.parseInt(pageEdit.getText().toString().trim());
                } catch (NumberFormatException e) {
                    page = currentPage;
                }
                if (page >= 1 && page <= totalPage && page != currentPage) {
                    goToPage(page);
                } else {
                    updateView();
                }
            }
        });
        updateView();
    }

    /**
     * No range check here, so callers must pass a page in 1..totalPage; the redraw comes before
     * the delegate call, so a delegate reading getCurrentPage already sees the new page.
     */
    public void goToPage(int page) {
        currentPage = page;
        updateView();
        delegate.goToPage(page);
    }

    /**
     * Works out the page count from the number of rows and the page size, e.g. 23 rows at 10 a
     * page give 3 pages; no rows still count as one page.
     */
    public void updatePagerInfo(int totalNum, int pageSize) {
        // Ceiling division in integers: 20 rows at 10 give 29 / 10 = 2, while 21 rows give 30 / 10
        // = 3.
        totalPage = (totalNum + pageSize - 1) / pageSize;
        // 0 rows give (0 + 9) / 10 = 0, which is raised here.
        if (totalPage < 1) {
            totalPage = 1;
        }
        updateView();
    }

    private void updateView() {
        // Rewriting the field also wipes any rejected text the user typed into it.
        pageEdit.setText(String.valueOf(currentPage));
        totalPageText.setText("/" + totalPage);
        prePageBtn.setEnabled(currentPage > 1);
        nextPageBtn.setEnabled(currentPage < totalPage);
    }

    public View getView() {
        return view;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
