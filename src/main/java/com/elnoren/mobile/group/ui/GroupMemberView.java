/*
 * Row of four member slots, each with an avatar, a role badge and a name. setMembers fills slot i
 * from members[i]. A null entry becomes an add button that calls ViewClickListener.onAddClick. A
 * real member shows its name, badge and avatar, and opens LoginInfoActivity with its uid when
 * tapped. Avatars come from a local cache file when one exists and otherwise from the network, and
 * a network result is written back to that file. Each avatar view is tagged with its URL, and a
 * finished load is applied only if the tag still matches, so a refilled slot keeps the newer
 * picture.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.util.PhotoUrlUtils;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.DisplayOptions;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;

public class GroupMemberView extends RelativeLayout {
	private Context context;
	private View rootView;

	/**
	 * Each array has four entries indexed by slot; bindViews fills them in slot order 0 to 3.
	 */
	private CircleImageView[] avatarViews = null;
	private CircleImageView[] tagViews = null;
	private TextView[] nameViews = null;
	private RelativeLayout[] userLayouts;

	private ImageLoader2 imageLoader;
	private DisplayOptions displayOptions;
	private ImageSize imageSize;
	private ViewClickListener viewClickListener;
    
	public GroupMemberView(Context context) {
		super(context);
		this.imageLoader = ImageLoader2.getInstance();
        initView(context);
	}
    
	public GroupMemberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.imageLoader = ImageLoader2.getInstance();
		initView(context);
	}
	public GroupMemberView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.imageLoader = ImageLoader2.getInstance();
		initView(context);
	}


	private void initView(Context context) {
		this.context = context;
		rootView = LayoutInflater.from(this.context).inflate(R.layout.item_group_user, null);
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, rlParams);
        
		bindViews(rootView);
		// Target decode size for avatars, read from integer resources.
		int imgWidth = this.context.getResources().getInteger(R.integer.avatar_width);
		int imgHeight = this.context.getResources().getInteger(R.integer.avatar_height);
		imageSize = new ImageSize(imgWidth, imgHeight);
		BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four, halving avatar bitmap memory at the
		// cost of the alpha channel.
		decodingOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// Memory cache only; this class keeps its own disk copy through CachePaths and saveBitmap.
		displayOptions = new DisplayOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(false)
				.decodingOptions(decodingOptions).build();
	}
	private void bindViews(View container) {
		avatarViews = new CircleImageView[4];
		tagViews = new CircleImageView[4];
		nameViews = new TextView[4];
		userLayouts = new RelativeLayout[4];

		userLayouts[0] = (RelativeLayout) container.findViewById(R.id.rlUser0);
		avatarViews[0] = (CircleImageView) container.findViewById(R.id.ivAvatar0);
		tagViews[0] = (CircleImageView) container.findViewById(R.id.ivTag0);
		nameViews[0] = (TextView) container.findViewById(R.id.tvUserName0);

		userLayouts[1] = (RelativeLayout) container.findViewById(R.id.rlUser1);
		avatarViews[1] = (CircleImageView) container.findViewById(R.id.ivAvatar1);
		tagViews[1] = (CircleImageView) container.findViewById(R.id.ivTag1);
		nameViews[1] = (TextView) container.findViewById(R.id.tvUserName1);

		userLayouts[2] = (RelativeLayout) container.findViewById(R.id.rlUser2);
		avatarViews[2] = (CircleImageView) container.findViewById(R.id.ivAvatar2);
		tagViews[2] = (CircleImageView) container.findViewById(R.id.ivTag2);
		nameViews[2] = (TextView) container.findViewById(R.id.tvUserName2);

		userLayouts[3] = (RelativeLayout) container.findViewById(R.id.rlUser3);
		avatarViews[3] = (CircleImageView) container.findViewById(R.id.ivAvatar3);
		tagViews[3] = (CircleImageView) container.findViewById(R.id.ivTag3);
		nameViews[3] = (TextView) container.findViewById(R.id.tvUserName3);
	}
	
	private void hideAllUsers(){
		for(int i=0;i<userLayouts.length;i++){
			// INVISIBLE rather than GONE keeps each slot's space, so a row with fewer members
			// leaves the shown slots in place.
			userLayouts[i].setVisibility(View.INVISIBLE);
		}
	}
	
	public void setMembers(final GroupMember[] members){
		// A null array leaves the current slots untouched.
		if(members==null){
			return;
		}
		hideAllUsers();
		// members must have at most four entries, one per slot, and unused slots stay invisible.
		// For example, [a, null] shows a in slot 0 and the add image in slot 1, and hides slots 2
		// and 3.
		for(int i=0;i<members.length;i++){
			final GroupMember member = members[i];
			userLayouts[i].setVisibility(View.VISIBLE);
			if(member==null){
				nameViews[i].setVisibility(View.GONE);
    			tagViews[i].setVisibility(View.GONE);
    			// Clearing the tag makes any pending load for this slot fail the tag check, so it
    			// cannot replace the add image.
    			avatarViews[i].setTag(null);
    			avatarViews[i].setImageResource(R.drawable.topic_img_add);
    		}else{
				final CircleImageView avatarView = avatarViews[i];
				String name = member.getName();
				if(StringUtils.isEmpty(name)){
					name = member.getNick();
				}
				nameViews[i].setText(name);
				final String thumbUrl = PhotoUrlUtils.getMediumUrl(context,member.getPic());
				// The tag records which URL this view now expects, and the callbacks compare
				// against it before setting a bitmap.
				avatarView.setTag(thumbUrl);
				if(!StringUtils.isEmpty(thumbUrl)){
					final String cachePath = CachePaths.getImagePath(thumbUrl);
	    			if(new File(cachePath).exists()){
	    				imageLoader.displayImage(Uri.fromFile(new File(cachePath)).toString(), imageSize, 
		    					displayOptions, new ImageLoadListener(){
		    				@Override
		    				public void onComplete(String imageUri, View view, Bitmap loadedImage){
		    					if(loadedImage!=null){
		    						// Skips a stale result if the view was retagged while loading.
		    						if((""+thumbUrl).equals(avatarView.getTag())){
		    							avatarView.setImageBitmap(loadedImage);
		    						}
		    					}else{
		    						// A cached file that fails to decode is fetched again from the
		    						// network, which also rewrites the cache file.
		    						loadAvatar(avatarView, thumbUrl,cachePath);
		    					}
		    				}
		    			}, null);
	    			}else{
	    				loadAvatar(avatarView, thumbUrl,cachePath);
	    			}
				}else{
					avatarView.setImageDrawable(null);
				}
				// A manager value of 5 gets the ic_creater badge, 1 gets the ic_manager badge, and
				// any other value gets no badge.
				if(member.getManager()==5){
					tagViews[i].setImageResource(R.drawable.ic_creater);
					tagViews[i].setVisibility(View.VISIBLE);
				}else if(member.getManager()==1){
					tagViews[i].setImageResource(R.drawable.ic_manager);
					tagViews[i].setVisibility(View.VISIBLE);
				}else{
					tagViews[i].setVisibility(View.GONE);
				}
				avatarView.setVisibility(View.VISIBLE);
				nameViews[i].setVisibility(View.VISIBLE);
			}
			
			// A new listener replaces the previous one on every call. member is captured per slot,
			// so a tap uses the entry from this call.
			avatarViews[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					NBSActionInstrumentation.onClickEventEnter(view, this);
					try {
						if(member==null){
							if(viewClickListener!=null){
								viewClickListener.onAddClick();
							}
			    		}else{
			    			openUserProfile(member.getUid());
			    		}
					} catch (Exception e) {
						e.printStackTrace();
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
	}
	protected void openUserProfile(String uid) {
    	Intent intent = new Intent(context, LoginInfoActivity.class);
		intent.putExtra("uid", uid);
		context.startActivity(intent);
    }
	private void loadAvatar(final ImageView imageView,final String url,final String cacheFile) {
		imageLoader.displayImage(url, imageSize, 
				displayOptions, new ImageLoadListener(){
			@Override
			public void onComplete(String imageUri, View view, Bitmap loadedImage){
				if(loadedImage!=null){
					if((""+url).equals(imageView.getTag())){
						imageView.setImageBitmap(loadedImage);
					}
					// Saved even when the view no longer wants this URL, so a later setMembers for
					// that member finds the file.
					ActivityUtils.saveBitmap(loadedImage, cacheFile);
				}
			}
		}, null);
	}
	public void setOnViewdClickListener(ViewClickListener viewClickListener) {
		this.viewClickListener = viewClickListener;
	}
	public interface ViewClickListener {
		public void onAddClick();
    }
}
