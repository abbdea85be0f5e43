/*
 * Shows one emoji as a layout holding a single text view, converting the emoji string into styled
 * text through ParseMsgUtil and keeping the raw string for getEmoji.
 */
package com.minelor.engine.utils.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minelor.engine.utils.chat.emoji.ParseMsgUtil;

public class EmojiItem extends RelativeLayout{

	private Context mContext;
	
	private TextView emojiTv;
	
	private String  emoji;
	
	public EmojiItem(Context context) {
		
		super(context);
		mContext=context;
		emojiTv=new TextView(context);
		addView(emojiTv);
	}
	
	 public void setEmoji(String emoji)
	 {		
		 SpannableStringBuilder sBuilder = ParseMsgUtil.convetToHtml(emoji,mContext);
		 // The raw input is kept, not the converted text.
		 this.emoji = emoji;
		 emojiTv.setText(sBuilder);
	 }
	 
	 /**
	  * Returns null until setEmoji is called.
	  */
	 public String getEmoji()
	 {
		 if ( emoji != null) 
		 {
			 return emoji;
		 }
		 else 
		 {
			 return null;
		 }
	 }
}
