/*
 * Draws the audio attachment rows of a post list and keeps their play-state icons in step with
 * MediaService. getSoundView builds a row and, on tap, starts the service with the row's
 * SoundModel and this adapter's tag. Two pairs of fields remember the row tapped before (last) and
 * the row tapped now (curr). updateReceivePlayImg matches incoming state to those pairs by sound
 * path, and updatePlayImg turns a status code into an icon, an animation frame and progress-bar
 * visibility. resetPlayStatus redraws both remembered rows as idle and forgets them.
 */
package com.brasanix.base.topic.detail.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.activity.service.MediaService;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.base.topic.detail.activity.adapter.holder.PostsAudioAdapterHolder;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.util.MCLogUtil;

public abstract class BaseSoundListAdapter extends BaseAdapter {

	protected Context context;
	protected MCResource resource;
	protected LayoutInflater inflater;
	/**
	 * Each last/curr pair holds a model together with the holder of the view it was drawn in. The
	 * click handler moves curr into last before taking the new row, so at most two rows are
	 * tracked.
	 */
	protected SoundModel lastSoundModel;
	protected SoundModel currSoundModel;
	protected String tag;
	/**
	 * Passed to updatePlayImg. Only AUDIO_CLICK_YES lets status 5 show the error toast, so redraws
	 * that are not user taps stay silent.
	 */
	public static final int AUDIO_CLICK_YES = 1;
	public static final int AUDIO_CLICK_NO = 0;
	
	protected PostsAudioAdapterHolder lastAudioAdapterHolder;
	protected PostsAudioAdapterHolder currAudioAdapterHolder;
	
	public BaseSoundListAdapter(Context context,String tag, LayoutInflater inflater) {
		super();
		this.context = context;
		this.tag=tag;
		this.inflater = inflater;
		this.resource=MCResource.getInstance(context);
	}
	
	/**
	 * Inflates a fresh row on every call without recycling. Rows that are tracked get rebound
	 * through updateDetailPlayImg below.
	 */
	protected View getSoundView(final SoundModel soundModel) {
		
		View view=inflater.inflate(resource.getLayoutId("mc_forum_posts_topic_audio_item"), null);
		
		ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(layoutParams);
		
		final PostsAudioAdapterHolder audioAdapterHolder=new PostsAudioAdapterHolder();
		
		audioAdapterHolder.setAudioLayout((LinearLayout)view.findViewById(resource.getViewId("mc_forum_audio_layout")));
		
		audioAdapterHolder.setTimeText((TextView)view.findViewById(resource.getViewId("mc_forum_topic_time_text")));
		audioAdapterHolder.setPlayStautsImg((ImageView)view.findViewById(resource.getViewId("mc_forum_topic_play_stauts_img")));
		audioAdapterHolder.setPlayingImg((ImageView)view.findViewById(resource.getViewId("mc_forum_topic_playing_img")));
		audioAdapterHolder.setDownProgressBar((MCProgressBar)view.findViewById(resource.getViewId("mc_forum_down_progress_bar")));
		
		// If this sound is the current one, the new row takes over its play state and becomes the
		// tracked view, so later updates reach the row now on screen.
		updateDetailPlayImg(soundModel, audioAdapterHolder);
		
		audioAdapterHolder.getAudioLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				MCLogUtil.e("getSoundView", "getSoundView");
				
				// Order matters here: the previous current row moves into last before curr is
				// overwritten. Otherwise updates still arriving for the earlier sound would find
				// no matching row.
				lastSoundModel=currSoundModel;
				lastAudioAdapterHolder=currAudioAdapterHolder;
				
				currSoundModel=soundModel;
				currAudioAdapterHolder=audioAdapterHolder;
				
				// The row shows the pause icon and the first animation frame at once, before any
				// state comes back from the service.
				currAudioAdapterHolder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_suspend"));
				currAudioAdapterHolder.getPlayingImg().setVisibility(View.VISIBLE);
				currAudioAdapterHolder.getPlayingImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_img0"));
				
				Intent intent=new Intent(context, MediaService.class);
				intent.putExtra("service_model", soundModel);
				
				// only .amr sounds need to be downloaded first
				if(!soundModel.getSoundPath().contains(".amr")){
					// The test is a substring match anywhere in the path, so both "x.amr" and
					// "x.amr.tmp" leave this extra unset.
					intent.putExtra("need_net_down", false);
				}
				
				intent.putExtra("service_tag", tag);
				
				context.startService(intent);
				
			}
		});
		
		return view;
	}
	
	/**
	 * Matches by sound path against last first, then curr, so when both hold the same path only
	 * last is redrawn. A null model or an unmatched path changes nothing. State is copied into the
	 * stored model, which stays the instance the row was bound with.
	 */
	public void updateReceivePlayImg(SoundModel soundModel,int audioClickStatus){
		if(soundModel!=null){
			if(lastSoundModel!=null&&soundModel.getSoundPath().equals(lastSoundModel.getSoundPath())){
				MCLogUtil.i("BaseSoundListAdapter", "update last");
				// A duration of 12 shows as 12''. A zero or negative duration keeps the existing
				// label.
				if(soundModel.getSoundTime()>0){
					lastAudioAdapterHolder.getTimeText().setText(soundModel.getSoundTime()+"''");
				}
				
				lastSoundModel.setPalyStatus(soundModel.getPalyStatus());
				lastSoundModel.setPlayProgress(soundModel.getPlayProgress());
				lastSoundModel.setCurrentPosition(soundModel.getCurrentPosition());
				updatePlayImg(lastSoundModel,lastAudioAdapterHolder,audioClickStatus);
			}else if(currSoundModel!=null&&soundModel.getSoundPath().equals(currSoundModel.getSoundPath())){
				
				if(soundModel.getSoundTime()>0){
					currAudioAdapterHolder.getTimeText().setText(soundModel.getSoundTime()+"''");
				}
				MCLogUtil.i("BaseSoundListAdapter", "update curr");
				currSoundModel.setPalyStatus(soundModel.getPalyStatus());
				currSoundModel.setPlayProgress(soundModel.getPlayProgress());
				currSoundModel.setCurrentPosition(soundModel.getCurrentPosition());
				updatePlayImg(currSoundModel,currAudioAdapterHolder,audioClickStatus);
			}
		}
	}

	/**
	 * Runs while a row is built. When the row's sound matches curr, the new model inherits curr's
	 * status, progress and position. Then curr, and last if it has the same path, is rebound to
	 * this model and holder. AUDIO_CLICK_NO keeps this redraw from showing a toast.
	 */
	protected void updateDetailPlayImg(SoundModel soundModel,PostsAudioAdapterHolder audioAdapterHolder){
		if(currSoundModel!=null&&soundModel.getSoundPath().equals(currSoundModel.getSoundPath())){
			soundModel.setPalyStatus(currSoundModel.getPalyStatus());
			soundModel.setPlayProgress(currSoundModel.getPlayProgress());
			soundModel.setCurrentPosition(currSoundModel.getCurrentPosition());
				
			if(lastSoundModel!=null&&soundModel.getSoundPath().equals(lastSoundModel.getSoundPath())){
				lastSoundModel=soundModel;
				lastAudioAdapterHolder=audioAdapterHolder;
			}
			currSoundModel=soundModel;
			currAudioAdapterHolder=audioAdapterHolder;
			updatePlayImg(currSoundModel,currAudioAdapterHolder,AUDIO_CLICK_NO);
		}
	}
	/**
	 * Status 8 shows the play icon with the download progress bar. Status 2 shows the pause icon
	 * and an animation frame. Status 5 shows the play icon and, only on a tap, a toast. Statuses
	 * 1, 3, 4 and any other value show the play icon with the frame and the bar hidden.
	 */
	protected void updatePlayImg(SoundModel soundModel,PostsAudioAdapterHolder audioAdapterHolder,int audioClickStatus){
		MCLogUtil.i("BaseSoundListAdapter", "soundModel.getPalyStatus() = "+soundModel.getPalyStatus());
		if(soundModel.getPalyStatus()==8){
			audioAdapterHolder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_play"));
			audioAdapterHolder.getPlayingImg().setVisibility(View.GONE);
			audioAdapterHolder.getDownProgressBar().show();
		}else if(soundModel.getPalyStatus()==1){
			audioAdapterHolder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_play"));
			audioAdapterHolder.getPlayingImg().setVisibility(View.GONE);
			audioAdapterHolder.getDownProgressBar().hide();
		}else if(soundModel.getPalyStatus()==3){
			audioAdapterHolder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_play"));
			audioAdapterHolder.getPlayingImg().setVisibility(View.GONE);
			audioAdapterHolder.getDownProgressBar().hide();
		}else if(soundModel.getPalyStatus()==2){
			audioAdapterHolder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_suspend"));
			audioAdapterHolder.getPlayingImg().setVisibility(View.VISIBLE);
			audioAdapterHolder.getDownProgressBar().hide();

			// Cycles three frames by progress: 7 % 3 = 1 gives img2, and 9 % 3 = 0 gives img1. The
			// default img0 is reached only for negative progress, since Java's % keeps the sign
			// (-1 % 3 = -1).
			int img=soundModel.getPlayProgress()%3;
			switch (img) {
			case 0:
				audioAdapterHolder.getPlayingImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_img1"));
				break;
			case 1:
				audioAdapterHolder.getPlayingImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_img2"));
				break;
			case 2:
				audioAdapterHolder.getPlayingImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_img3"));
				break;
			default:
				audioAdapterHolder.getPlayingImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_img0"));
				break;
			}
		}else if(soundModel.getPalyStatus()==4){
			audioAdapterHolder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_play"));
			audioAdapterHolder.getPlayingImg().setVisibility(View.GONE);
			audioAdapterHolder.getDownProgressBar().hide();
		}else if(soundModel.getPalyStatus()==5){
			audioAdapterHolder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_play"));
			audioAdapterHolder.getPlayingImg().setVisibility(View.GONE);
			audioAdapterHolder.getDownProgressBar().hide();
			if(audioClickStatus==AUDIO_CLICK_YES){
				Toast.makeText(context, resource.getString("mc_forum_audio_play_error"), 
						Toast.LENGTH_SHORT).show();
			}
			
		}else{
			audioAdapterHolder.getPlayStautsImg().setImageResource(resource.getDrawableId("mc_forum_voice_chat_play"));
			audioAdapterHolder.getPlayingImg().setVisibility(View.GONE);
			audioAdapterHolder.getDownProgressBar().hide();
		}
	}
	
	/**
	 * Redraws both tracked rows with status 1 before clearing the references, which can no longer
	 * be reached once nulled. After this, no incoming update matches any row until another tap.
	 */
	public void resetPlayStatus(){
		if(currSoundModel!=null){
			currSoundModel.setPalyStatus(1);
			updatePlayImg(currSoundModel, currAudioAdapterHolder,AUDIO_CLICK_NO);
		}
		if(lastSoundModel!=null){
			lastSoundModel.setPalyStatus(1);
			updatePlayImg(lastSoundModel, lastAudioAdapterHolder,AUDIO_CLICK_NO);
		}
		currSoundModel=null;
		currAudioAdapterHolder=null;
		
		lastSoundModel=null;
		lastAudioAdapterHolder=null;
	}
}
