/*
 * Holds one channel window's image and caption and places them in a grid of 1, 4, 9, 16, 25 or 36
 * cells. Each setCurrentSplit method works out cell size and position from the screen size, the
 * split count and the cell index. It then posts a message, and the Handler applies the layout with
 * a font size chosen by split. clearViewImage resets the image to a per-channel picture.
 */
package velvitro.tw.com.auviss;

import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

class Obj_UIImageView {
	CustomedImageView img;
	TextView text;
	int x, y, w, h, side, now_pos;
	short device_Id;
	short type;
	
	/**
	 * 36 entries: 32 channel pictures then four blanks, so ch must be 0 to 35.
	 */
	private int[] Image_CH = {
			R.drawable.image_ch01, R.drawable.image_ch02,
			R.drawable.image_ch03, R.drawable.image_ch04,
			R.drawable.image_ch05, R.drawable.image_ch06,
			R.drawable.image_ch07, R.drawable.image_ch08,
			R.drawable.image_ch09, R.drawable.image_ch10,
			R.drawable.image_ch11, R.drawable.image_ch12,
			R.drawable.image_ch13, R.drawable.image_ch14,
			R.drawable.image_ch15, R.drawable.image_ch16,
			R.drawable.image_ch17, R.drawable.image_ch18,
			R.drawable.image_ch19, R.drawable.image_ch20,
			R.drawable.image_ch21, R.drawable.image_ch22,
			R.drawable.image_ch23, R.drawable.image_ch24, 
			R.drawable.image_ch25, R.drawable.image_ch26, 
			R.drawable.image_ch27, R.drawable.image_ch28,
			R.drawable.image_ch29, R.drawable.image_ch30, 
			R.drawable.image_ch31, R.drawable.image_ch32,
			R.drawable.cs_chblank_image,R.drawable.cs_chblank_image,
			R.drawable.cs_chblank_image,R.drawable.cs_chblank_image};
	
	public void clearViewImage(int ch)
	{
		img.setImageResource(Image_CH[ch]);
	}
	
    float landscape_ratio = 1.0f;          
    private int Split = 0;
    
    /**
     * Created with no Looper argument, so it runs on the creating thread and applies layouts there
     * whatever thread calls setCurrentSplit.
     */
    Handler setImage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int font_size = 10;
			// Splits 25 and 36 keep the default size of 10.
			switch (Split) {
				case 1:
					font_size = 17;
					break;
				case 4:
					font_size = 14;
					break;
				case 9:
					font_size = 12;
					break;
				case 16:
					font_size = 10;
					break;
			}
			text.setTextSize(font_size);
			img.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
			text.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
		}
	};
    
    public void setCurrentSplitPortrait(int currentSplit, int pos) {
    	
		Split = currentSplit;

		switch (Split) {
		case 1:
		case 4:
		case 9:
		case 16:
		case 25:
		case 36:

			int columnCount,rowCount;
			// Example: DM_WIDTH 1080, DM_HEIGHT 1920 and split 9 give 3 columns, w 360 and h 270;
			// for pos 4, x = 0 + 1*360 = 360 and y = 960 - 405 + 270 = 825.
			columnCount = rowCount = (int) Math.sqrt(Split);
			w = ActivityCommonAction.DM_WIDTH / columnCount;
			h = w * 3 / 4;
            
            // Rounds w down to a multiple of the row count; h was set before this step.
            if ( w % rowCount != 0 )
            	w -=  ( w % rowCount );
            
			// calculate the left and the right sides for gravity center of
			// windows

			side = ( ActivityCommonAction.DM_WIDTH -  w * columnCount  ) / 2;		
			x = side +  pos % columnCount * w;
			y =  ActivityCommonAction.DM_HEIGHT /2 - h * rowCount / 2 + pos / rowCount * h;

			break;
		}
		// For any other split count the old position is kept, but the message is still posted with
		// the new Split.
		setImage.sendMessage(setImage.obtainMessage());
		now_pos = pos;
	}
    
    public void setCurrentSplitLandscape(int currentSplit, int pos) {
    	
    	// The height-to-width ratio, capped at 1.6, sets cell width from cell height.
    	float ScreenRatio =(float) ActivityCommonAction.DM_HEIGHT / ActivityCommonAction.DM_WIDTH;
    	
    	if ( ScreenRatio < 1.6)
    	     landscape_ratio = ScreenRatio;
    	else
    		landscape_ratio = (float) 1.6;
    	
		Split = currentSplit;

		switch (Split) {
		case 1:
		case 4:
		case 9:
		case 16:
		case 25:
		case 36:

			int columnCount, rowCount;
			rowCount = columnCount = (int) Math.sqrt(Split);			
			h = ActivityCommonAction.DM_WIDTH / rowCount;
			// Example: DM_WIDTH 1080, DM_HEIGHT 1920 (ratio capped at 1.6) and split 4 give h 540
			// and w 864, side (1920 - 1728) / 2 = 96; for pos 3, x = 960 and y = 540.
			w = (int) (h * landscape_ratio);
			
	        if ( w % rowCount != 0 )
	        	w = w  + rowCount - ( w % rowCount );
			
			// calculate the left and the right sides for gravity center of
			// windows
			side = ( ActivityCommonAction.DM_HEIGHT -  w * rowCount  ) / 2 ;
			x = side +  pos % columnCount * w;
			y = pos / rowCount * h;

			break;
		}

		setImage.sendMessage(setImage.obtainMessage());
		now_pos = pos;
	}	
	
	
	boolean is_Playback = false;
    boolean is_PTZ  = false;     
    boolean is_Show = false;
    
    Obj_Node_Tag obj_ptr = null;
}
