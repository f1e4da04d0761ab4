/*
 * Draws a background image scaled to fit and centred in the view, then draws over it every text
 * box of an ImageTextEntity as a dashed frame with its text, either as horizontal lines or as
 * vertical columns of one character per line. onDraw reloads and scales the image on every pass
 * and keeps it in imgBitmap, which onTouchEvent reuses to turn box coordinates into screen
 * positions, so taps only work after a draw. A single tap (down then up within 300 ms and 100 px)
 * selects the box under it, tells the listener and redraws. verticalLayout and resetLayout write
 * layout, layoutX and layoutY, which onDraw reads right after each call.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * @ClassName: EditTextView
 * @Description: 文本绘制及编辑控件
 */

public class EditTextView extends RelativeLayout{

	private SingleClickListener  sclistener;

	private Context mActivity;  //环境变量，从构造方法带入
	private ImageTextEntity entity;
	private Paint paint = new Paint();  //画笔
	private DashPathEffect effects;
	private StaticLayout layout;
	private int layoutX;
	private int layoutY;

	private Bitmap imgBitmap;

	/**
	 * Only this constructor sets entity, resets the choice with setChoose(0) and runs init; the
	 * two inflation constructors below do none of this.
	 */
	public EditTextView(Activity context, ImageTextEntity bean) {
		super(context);
		this.mActivity = context;
		entity=bean;
		entity.setChoose(0);
		init(context);
	}

	public EditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * setWillNotDraw(false) lets this ViewGroup run onDraw. In the layout preview effects stays
	 * null, so frames are drawn solid. The dash pattern is 10 px on, 6 px off, with phase 1.
	 */
	private void init(Context context){
		if(!isInEditMode()){
			setWillNotDraw(false);
			setClipChildren(true);// 指定子 View 不要绘制在他们各自的边界之外
			effects = new DashPathEffect(new float[]{10,6},1);
		}

	}

	public void setOnSingleClickListener(SingleClickListener singleClickListener){
		this.sclistener=singleClickListener;
	}

	@Override
	protected void onDraw(final Canvas canvas){
		super.onDraw(canvas);
		//获取图像的尺寸
		BitmapUtil.Size size=BitmapUtil.getImageSize(entity.filePath);

		//根据图像的尺寸和显示区域大小计算合适的缩放比率
		float ratioW=(float)getWidth()/(float)size.width;
		float ratioH=(float)getHeight()/(float)size.height;
		// The smaller ratio makes the whole image fit: a 1600x800 image in an 800x600 view gives
		// ratioW 0.5 and ratioH 0.75, so 0.5 is used.
		float ratio=ratioW<ratioH?ratioW:ratioH;

		//缩放图像
		this.imgBitmap = BitmapUtil.getImage(entity.filePath, ratio);

		//根据显示的位置信息，在控件中间画图
		int left=(this.getRight()+this.getLeft()-imgBitmap.getWidth())/2;
		int top=(this.getBottom()+this.getTop()-imgBitmap.getHeight())/2;
		int right=(this.getRight()+this.getLeft()+imgBitmap.getWidth())/2;
		int bottom=(this.getBottom()+this.getTop()+imgBitmap.getHeight())/2;

		canvas.drawBitmap(imgBitmap, left, top, null);
		// curW and curH are the drawn image size; box fields are stored against textBean.width and
		// height and are rescaled to this size.
		int curW=right-left;
		int curH=bottom-top;
		//界面效果为在背景图片上添加文本
		if(this.entity.texts==null){
			return ;
		}
		for(int i=0;i<this.entity.texts.size();i++){
			TextEntity textBean=this.entity.texts.get(i);
			paint.reset();// 重置画笔
			paint.setAntiAlias(true);// 设置画笔的锯齿效果
			paint.setStyle(Paint.Style.STROKE);// 空心效果
			paint.setPathEffect(effects);
			//画边框
			int cleft=left+textBean.textleft*curW/textBean.width;
			int ctop=top+textBean.texttop*curH/textBean.height;
			int cright=cleft+textBean.textwidth*curW/textBean.width;
			int cbottom=ctop+textBean.textheight*curH/textBean.height;
			// A chosen box blinks: white 3 px in odd seconds, green 6 px in even ones. The delayed
			// redraw keeps the blink going while a box is chosen.
			if(textBean.ischoose){
				if(System.currentTimeMillis()/1000%2>0){
					paint.setStrokeWidth(3.0f);
					paint.setColor(Color.WHITE);
				}else{
					paint.setStrokeWidth(6.0f);
					paint.setColor(Color.GREEN);
				}
				canvas.drawRect(cleft,ctop, cright,cbottom, paint);
				//选中框闪烁，定时重绘
				postInvalidateDelayed(500);
			}else{
				paint.setStrokeWidth(3.0f);
				paint.setColor(Color.WHITE);
				canvas.drawRect(cleft,ctop, cright,cbottom, paint);
			}
			//画文本
			if(!textBean.isHorizontal){
				//竖版但是需要判断调整
				String[] res=textBean.text.split("\n");
				// Each line becomes a column, and columns share 90% of the box width. heightSize
				// is the smallest per-character height over all columns, so the longest column
				// fits. Example: a 200x240 box with lines "abc" and "abcde" gives widthSize 90 and
				// heights 66.7 and 40, so textSize is 40.
				float widthSize=(cright-cleft)*0.9f/res.length;
				float heightSize=0.0f;
				for(int j=0;j<res.length;j++){
					String str=res[j].replace("\n", "");
					float hSize=(cbottom-ctop)/1.2f/str.length();
					if(heightSize==0.0f||heightSize>hSize){
						heightSize=hSize;
					}
				}
				float textSize=widthSize<heightSize?widthSize:heightSize;
				// singleWidth is the column pitch (textSize 40 gives 44). With startLeft the first
				// column starts at the left edge and columns step right; otherwise it starts at
				// the right edge and they step left.
				int singleWidth=(int)(textSize/0.9f);
				if(textBean.startLeft){
					for(int j=0;j<res.length;j++){
						// Each verticalLayout call overwrites layout, layoutX and layoutY, so each
						// column is drawn before the next call.
						verticalLayout(textSize,textBean,res[j].replace("\n", ""),cleft+singleWidth*j,cleft+singleWidth*(j+1),ctop,cbottom);
						if(layout!=null){
							canvas.save();
							canvas.translate(layoutX, layoutY);
							layout.draw(canvas);
							canvas.restore();
						}
					}
				}else{
					for(int j=0;j<res.length;j++){
						verticalLayout(textSize,textBean,res[j],cright-singleWidth*(j+1),cright-singleWidth*j,ctop,cbottom);
						if(layout!=null){
							canvas.save();
							canvas.translate(layoutX, layoutY);
							layout.draw(canvas);
							canvas.restore();
						}
					}
				}
			}else{
				resetLayout(textBean,cleft,cright,ctop,cbottom);
				if(layout!=null){
					canvas.save();
					canvas.translate(layoutX, layoutY);
					layout.draw(canvas);
					canvas.restore();
				}
			}
		}
	}

	/**
	 * Removes leading spaces only, not tabs. A string of nothing but spaces comes back unchanged.
	 */
	private String trimStart(String str){
		for(int i=0;i<str.length();i++){
			if(!str.substring(i, i+1).equals(" ")){
				str=str.substring(i, str.length());
				break;
			}
		}
		return str;
	}

	int mDownX = 0;
	int mDownY = 0;
	int mTempX = 0;
	int mTempY = 0;

	/**
	 * True from a DOWN until its UP arrives or the timer runs out.
	 */
	boolean mIsWaitUpEvent = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//获取事件类型
		int action = event.getAction();


		// While not waiting, every non-DOWN event is consumed and ignored, including a late UP.
		if (!mIsWaitUpEvent && action != MotionEvent.ACTION_DOWN)
			return true;

		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = (int) event.getX();
			mDownY = (int) event.getY();
			mIsWaitUpEvent = true;
			postDelayed(mTimerForUpEvent, MAX_INTERVAL_FOR_CLICK);
		}

		if (action == MotionEvent.ACTION_UP) { // 获取当前点，暂存为class level variable
			mTempX = (int) event.getX();
			mTempY = (int) event.getY();

			// 独立ACTION_UP 事件，点击 UP 事件
			removeCallbacks(mTimerForUpEvent);
			mIsWaitUpEvent = false;
		} else
			return true;

		// 判断依据：DOWN 与 UP 事件之间的位置
		if (Math.abs(mTempX - mDownX) > MAX_DISTANCE_FOR_CLICK || Math.abs(mTempY - mDownY) > MAX_DISTANCE_FOR_CLICK)
			return true;
		// The hit test uses imgBitmap from the last onDraw to rebuild the same box rectangles that
		// were drawn.
		if(this.entity.texts==null){
			return true;
		}
		//计算图像在控件中的显示位置
		int left=(this.getRight()+this.getLeft()-imgBitmap.getWidth())/2;
		int top=(this.getBottom()+this.getTop()-imgBitmap.getHeight())/2;
		int right=(this.getRight()+this.getLeft()+imgBitmap.getWidth())/2;
		int bottom=(this.getBottom()+this.getTop()+imgBitmap.getHeight())/2;
		int curW=right-left;
		int curH=bottom-top;
		for(int i=0;i<this.entity.texts.size();i++){
			TextEntity textBean=this.entity.texts.get(i);
			//计算文本框位置
			int cleft=left+textBean.textleft*curW/textBean.width;
			int ctop=top+textBean.texttop*curH/textBean.height;
			int cright=cleft+textBean.textwidth*curW/textBean.width;
			int cbottom=ctop+textBean.textheight*curH/textBean.height;
			// The comparisons are strict, so a tap exactly on an edge misses. The first matching
			// box in list order wins. The listener is called before setChoose, and invalidate then
			// redraws the highlight.
			if(this.mTempX>cleft&&this.mTempX<cright&&this.mTempY>ctop&&this.mTempY<cbottom){
				if(this.sclistener!=null){
					this.sclistener.onTextClick(i, textBean);
				}
				this.entity.setChoose(i);
				invalidate();
				return true;//跳出循环，选中一个要编辑的对象
			}
		}
		return true;
	}

	private static final int MAX_INTERVAL_FOR_CLICK = 300;
	private static final int MAX_DISTANCE_FOR_CLICK = 100;

	//如果把 300ms 内 Down -> up 识别为单击
	Runnable mTimerForUpEvent = new Runnable() {
		// Clears the flag once MAX_INTERVAL_FOR_CLICK passes, so a later UP is ignored.
		public void run() {
			// 过了 MAX_INTERVAL_FOR_CLICK 时间
			if (mIsWaitUpEvent) {
				mIsWaitUpEvent = false;
			}
		}
	};

	 // 向外提供对象，返回 bean
	public ImageTextEntity getImageTextEntity() {
		return this.entity;
	}

	// 对外提供bean
	public void setImageTextEntity(ImageTextEntity entity) {
		// Replaces the entity without calling setChoose, then redraws with its image.
		this.entity = entity;
		invalidate();
	}

	public interface SingleClickListener {
		void onTextClick(int index,TextEntity textBean);
	}

	/**
	 * parseColor accepts "#RRGGBB" or "#AARRGGBB", so transparent plus colorStr must form one of
	 * these, or an IllegalArgumentException is thrown. The shadow uses radius 45, offset 5,5 and
	 * the text colour.
	 */
	private void verticalLayout(float textSize,TextEntity textBean,String text,int cleft,int cright,int ctop,int cbottom){
		TextPaint textPaint=new TextPaint();
		int color = Color.parseColor("#"+textBean.transparent+textBean.colorStr);
		textPaint.setARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
		textPaint.setAntiAlias(true);
		if(textBean.isBold){
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		if(textBean.isShadow){
			textPaint.setShadowLayer(45.0f,5,5,color);
		}

		textPaint.setTextSize(textSize);
		//每个字符单独一行，实现竖排
		String str="";
		// Puts a newline between characters, so "abc" becomes "a\nb\nc". Each character takes its
		// own centred line within the column width.
		for(int k=0;k<text.length();k++){
			str+=text.substring(k,k+1);
			if(k<text.length()-1){
				str+="\n";
			}
		}
		layout = new StaticLayout(
			str,
			textPaint,
			(cright-cleft), //文本的显示宽度
			Layout.Alignment.ALIGN_CENTER,
			1.0F,	//Multiple
			0.0F,	//Add
			true
		);
		// Vertical columns are top-aligned to the box.
		layoutX = cleft;
		layoutY = ctop;
	}

	private void resetLayout(TextEntity textBean,int cleft,int cright,int ctop,int cbottom){
		TextPaint textPaint=new TextPaint();
		int color = Color.parseColor("#"+textBean.transparent+textBean.colorStr);
		textPaint.setARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
		textPaint.setAntiAlias(true);
		if(textBean.isBold){
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		if(textBean.isShadow){
			textPaint.setShadowLayer(45.0f,5,5,color);
		}

		float textSize=getTextSize(textPaint,textBean.text,(cright-cleft),(cbottom-ctop));
		textPaint.setTextSize(textSize);
		// A negative alignType uses ALIGN_NORMAL, a positive one ALIGN_OPPOSITE, and zero centres
		// the text.
		if(textBean.alignType<0){
			layout = new StaticLayout(
				textBean.text,
				textPaint,
				(cright-cleft), //文本的显示宽度
				Layout.Alignment.ALIGN_NORMAL,
				1.0F,	//Multiple
				0.0F,	//Add
				true
			);
		}else if(textBean.alignType>0){
			layout = new StaticLayout(
				textBean.text,
				textPaint,
				(cright-cleft), //文本的显示宽度
				Layout.Alignment.ALIGN_OPPOSITE,
				1.0F,	//Multiple
				0.0F,	//Add
				true
			);
		}else{
			layout = new StaticLayout(
				textBean.text,
				textPaint,
				(cright-cleft), //文本的显示宽度
				Layout.Alignment.ALIGN_CENTER,
				1.0F,	//Multiple
				0.0F,	//Add
				true
			);
		}
		layoutX = cleft;
		String[] res=textBean.text.split("\n");
		// Treats each line as textSize × 1.2 high and centres that block. Example: ctop 100,
		// cbottom 300, textSize 40 and 2 lines give 200 − 48 = 152.
		layoutY = (int) (((cbottom+ctop)/2) - textSize*res.length*0.6f);
	}

	/**
	 * Starts from the size that fills the height, then shrinks it in proportion if the widest line
	 * passes 90% of the width. Example: h 240 and 2 lines give size 100; a widest line of 400 with
	 * w 300 gives 270/400 × 100 = 67.5.
	 */
	private float getTextSize(TextPaint textPaint,String text,int w,int h){
		String[] res=text.split("\n");
		textPaint.setTextSize(h/1.2f/res.length);
		float tw=0.0f;
		for(int i=0;i<res.length;i++){
			if(textPaint.measureText(res[i])>tw){
				tw=textPaint.measureText(res[i]);
			}
		}
		if(tw>w*0.9f){
			textPaint.setTextSize(w*0.9f*(h/1.2f/res.length)/tw);
		}
		return textPaint.getTextSize();
	}
}
