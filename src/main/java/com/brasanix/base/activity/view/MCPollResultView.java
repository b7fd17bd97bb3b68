/*
 * Builds one poll option's result row from an inflated layout: a label, a progress bar scaled to
 * 100, and a percent text. The constructor inflates the layout and then fills it from the model
 * once. Callers take the root via getView and attach it themselves, since it is inflated with no
 * parent.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.PollItemModel;

public class MCPollResultView {
    private MCResource  forumResource ;
    
    private TextView    voteNumLableText ;
    private ProgressBar voteRsProgress ;
    private TextView    voteRsText ;
    
    private View view ;
    
    /**
     * Progress is expressed in whole percent, so the bar's maximum is fixed at 100.
     */
    private final int MAX_PROGRESS = 100 ;
    
    private PollItemModel pollModel ;
    private Context context ;
    
    public MCPollResultView(Context context,PollItemModel pollModel) {
        this.pollModel = pollModel ;
        this.context   = context ;
        
        this.initViews(this.context) ;
        this.updateView(this.pollModel) ;
    }

    
    private void initViews(Context context) {
        this.forumResource    = MCResource.getInstance(context) ;
        
        this.view = LayoutInflater.from(context).inflate(this.forumResource.getLayoutId("mc_forum_widget_poll_result_view"), null) ;
        
        this.voteNumLableText = (TextView) this.view.findViewById(this.forumResource.getViewId("mc_forum_vote_num_lable_text"));
        this.voteRsProgress = (ProgressBar) this.view.findViewById(this.forumResource.getViewId("mc_forum_vote_rs_progress"));
        this.voteRsProgress.setMax(MAX_PROGRESS) ;
        this.voteRsText = (TextView) this.view.findViewById(this.forumResource.getViewId("mc_forum_vote_rs_text"));
    }
    
    private void updateView(PollItemModel pollModel) {
        // A null model leaves the inflated layout's default texts and progress in place.
        if (pollModel!=null) {
            this.voteNumLableText.setText(""+pollModel.getPollItemId()) ;
            // The ratio is a fraction that is cast, truncating: 0.456 becomes 45, not 46.
            this.voteRsProgress.setProgress((int)((pollModel.getRatio()*100))) ;
            this.voteRsText.setText(pollModel.getPercent()) ;
        }
    }

    public View getView() {
        return view ;
    }

    public void setView(View view) {
        this.view = view ;
    }

}
