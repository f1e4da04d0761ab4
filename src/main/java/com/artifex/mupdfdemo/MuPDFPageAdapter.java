/*
 * Supplies one page view per document page and lays a per-page overlay of media and note buttons
 * over it. getView reuses or creates a MuPDFPageView and builds the page's overlay through
 * getMMView, which always ends in addNoteView. It then sets the page at once if its size is
 * cached, or else shows a blank and fetches the size off the main thread. Overlays, page sizes and
 * the video and audio players live in sparse arrays keyed by page index. pauseMedia,
 * setShowChildView and onDestroy walk those arrays to control or release the players.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alrovia.R;
import com.alrovia.util.Logger;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class MuPDFPageAdapter extends BaseAdapter 
{
  private static final String TAG = "MuPDFPageAdapter";
  private boolean mIsMinAdatper=true;
  private final Context         mContext;
  private final MuPDFCore       mCore;
  /**
   * Page sizes found by the background task in getView, so a page is only measured once.
   */
  private final SparseArray<PointF> mPageSizes = new SparseArray<PointF>();
  /**
   * One overlay layout per page, built on first use and reused on later getView calls until
   * onDestroy clears it.
   */
  private final SparseArray<ViewGroup> mMMViewList = new SparseArray<ViewGroup>();
  /**
   * Video players per page, kept so they can be paused, shown or hidden, and destroyed later; a
   * page has an entry only if it holds at least one video.
   */
  private final SparseArray<List<ViewPlayer>> mMMVideoViewList = new SparseArray<List<ViewPlayer>>();
  /**
   * Audio views per page, kept for the same lifecycle calls as the video list; a page has an entry
   * only if it holds at least one audio item.
   */
  private final SparseArray<List<AudioView>> mMMAudioViewList = new SparseArray<List<AudioView>>();
  
  private Point                 mParentPoint = null;
  private MuPDFPageAdapterCallBack mCallback =null;
  private boolean               mIsBuy=false;
  private String mFileName="";
  public MuPDFPageAdapter(Context c, MuPDFCore core,String fileName,boolean isBuy)
  {
    mContext = c;
    mCore = core;
    mIsBuy=isBuy;
    this.mFileName=fileName;
  }
  
  public void setCallback(MuPDFPageAdapterCallBack callback){
	   this.mCallback =callback;
  }

  public int getCount()
  {
    return mCore.countPages();
  }

  public Object getItem(int position  )
  {
    return null;
  }

  public long getItemId(int position  )
  {
    return 0;
  }
  /**
   * Decodes a thumbnail-sized bitmap in two passes: the first reads only the bounds, and the
   * second decodes with a sample size that scales the longer side to roughly 100 px. For example,
   * 800x600 gives a scale of 800/100 = 8, which decodes at about 100x75. A square image keeps a
   * scale of 1. On an exception, null or the bounds-only result is returned.
   */
  private static Bitmap readBitmapFromFile(String pathImageName){
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(pathImageName, opts);
			int scale_factor = 1;
			if (opts.outHeight > opts.outWidth) {
				scale_factor = opts.outHeight / 100;
			} else if (opts.outWidth > opts.outHeight) {
				scale_factor = opts.outWidth / 100;
			}

			Logger.e(TAG, "pagewith--" + opts.outWidth+ "---pageHeight---"+ opts.outHeight);
			opts.inSampleSize = scale_factor;
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(pathImageName, opts);
		} catch (Exception e) {
			 e.printStackTrace();
		}
		
		return bitmap;
	}
  /**
   * Hit-tests a touch against the page's overlay and returns whether it falls inside. On a hit, it
   * writes index 0 of each array with a 100 px box centred on the touch, as fractions of the
   * overlay size. For example, with the overlay at left 0 and width 1000, a touch at x 300 gives
   * left (300-50)/1000 = 0.25 and width 100/1000 = 0.1. On a miss, the arrays are left untouched.
   */
  public boolean getNotePoit(int nEventX,int nEventY,int nPageIndex,float[] flLeft,float[] flWidth,float[] flTop,float[] flHeight)
  {
	  boolean  bIsLocated=false;
	  
	  MMRelativeLayout subView=(MMRelativeLayout)mMMViewList.get(nPageIndex);
	  
	  if(subView!=null&&nEventX>=subView.getLeft()&&nEventX<=(subView.getLeft()+subView.getWidth())&&(nEventY>=subView.getTop()&&nEventY<=(subView.getTop()+subView.getHeight())))
	  {
		  bIsLocated =true;
		  subView.setBackgroundColor(Color.TRANSPARENT);
		  float  nLeftX=nEventX-50-subView.getLeft();
		  flLeft[0]=nLeftX/subView.getWidth();
		  flWidth[0]=100.0f/subView.getWidth();
		  flHeight[0]=100.0f/subView.getHeight();
		  flTop[0]=(float )(nEventY-50-subView.getTop())/subView.getHeight();
	  }
	  
	  return  bIsLocated;
  }
  
  /**
   * Builds the page's media overlay only when none is cached, then always refreshes the note
   * buttons. Each item is placed by its left, top, right = left+width and bottom = top+height.
   */
  private void getMMView(int position)
  {
	
	  MMRelativeLayout subView=(MMRelativeLayout)mMMViewList.get(position);
	  if(subView==null)
	  {
		  subView=new MMRelativeLayout(mContext);
		  subView.setBackgroundColor(Color.TRANSPARENT);
		  subView.setId(position);
		  mMMViewList.put(position, subView);
		  
		  List<MultiMediaItem> pageMMList=mCore.getMMListOfPage(position);
		  if(pageMMList!=null&&pageMMList.size()!=0)
		  {
			  List<ViewPlayer> listViewPalyer = null;
			  List<AudioView> listAudioView = null;
			  
			  for(int n=0;n<pageMMList.size();n++)
			  {
				  final MultiMediaItem item=pageMMList.get(n);
				  if(MultiMediaItem.MM_TYPE_ANIMATION==item.mMultiMediaType)
				  {
					  GifImageView gf = new GifImageView(mContext);
					  try {
						 gf.setImageURI(Uri.parse("file://"+item.mMMLocalPath));
						 } catch (Exception e) {
							e.printStackTrace();
						 }
					  subView.addViewGroup(true,gf,item.mflLeft,item.mflTop,(item.mflLeft+item.mflWidth),(item.mflTop+item.mflHeight));
				  }else if(MultiMediaItem.MM_TYPE_IMAGE==item.mMultiMediaType){
					  if(item.mMMLocalPath!=null )
				  		{
					     final ImageView imageView = new ImageView(mContext);
				        
					    // The image is decoded off the main thread and set only after the view has
					    // been added, so the overlay layout does not wait for the file read.
					    AsyncTask<Void, Void, Bitmap> sizingTask = new AsyncTask<Void, Void, Bitmap>() {
							@Override
							protected Bitmap doInBackground( Void... params) {
								return readBitmapFromFile(item.mMMLocalPath);
							}
							
							@Override
							protected void onPostExecute(Bitmap result) {
								super.onPostExecute(result);
								if(result!=null){
									try
									{
										if(!result.isRecycled())
										{
											imageView.setImageBitmap(result);
										}
									}catch (Exception e) {}
								}
							}
					     };
					     sizingTask.execute((Void)null); 
					     
					     subView.addViewGroup(false,imageView,item.mflLeft,item.mflTop,(item.mflLeft+item.mflWidth),(item.mflTop+item.mflHeight));
				  	   
				  }
				  }else if(MultiMediaItem.MM_TYPE_AUDIO==item.mMultiMediaType){
					  String  strAudio=null;
					  
					  // A local path is preferred over a URL, and an audio item with neither is
					  // skipped.
					  if(item.mMMLocalPath!=null&&item.mMMLocalPath.length()!=0)
					  {
						  strAudio=item.mMMLocalPath;
						 
					  }else if(item.mMMUrl!=null&&item.mMMUrl.length()!=0)
					  {
						  strAudio=item.mMMUrl;  
					  }else{
						  continue;
					  }
					  
    			    AudioView audioView=new AudioView(mContext,strAudio);
    			    if(listAudioView==null)
    			    {
    			    	listAudioView=new ArrayList<AudioView>();
    			    	mMMAudioViewList.put(position, listAudioView);
    			    }
    			    listAudioView.add(audioView);
    			    subView.addViewGroup(false,audioView,item.mflLeft,item.mflTop,(item.mflLeft+item.mflWidth),(item.mflTop+item.mflHeight));
	  			   
				  }else if(MultiMediaItem.MM_TYPE_VIDEO==item.mMultiMediaType)
				  {
					  String  strUrl;
					  String strImagePath;
					  
		    		    // A URL-type source uses the item's own URLs. Otherwise the address is the
		    		    // core's base video link plus "/" plus the local path, and the item is
		    		    // skipped when no base link exists.
		    		    if(item.mIsUrlOfSourceType)
		    		    {
		    			    strUrl=item.mMMUrl;
		    			    strImagePath=item.mImageUrl;
		    		    }else{
		    			    if(mCore.getBaseVideoLink()==null)
			    				    continue;
		    			    strUrl=mCore.getBaseVideoLink()+"/"+item.mMMLocalPath;
		    			    strImagePath=item.mMMIconPath;
		    		     }
		    		    
		    		    ViewPlayer myview=new ViewPlayer(mContext,strImagePath,strUrl,mFileName,mIsBuy,mCallback);
		    		    // The list is created and registered on the first video of the page, so
		    		    // pages without video get no entry.
		    		    if(listViewPalyer==null)
		    		    {
		    		    	listViewPalyer=new ArrayList<ViewPlayer>();
		    		    	mMMVideoViewList.put(position, listViewPalyer);
		    		    }
		    		    listViewPalyer.add(myview);
		    		    subView.addViewGroup(false,myview,item.mflLeft,item.mflTop,(item.mflLeft+item.mflWidth),(item.mflTop+item.mflHeight));
		    		    
		    		    Logger.i("mupdf adapter", " add ViewPlayer");
	  			   
				  }
			  }
		  }
		  
		  
	  }
	  
	  addNoteView(position);
  }
  
  /**
   * Rebuilds the note buttons on every call. The removal call with MyImageButton's class name runs
   * before the new buttons are added, and each note's colorIndex picks its icon through
   * getNoteView.
   */
  private void addNoteView(int position)
  {
	  MMRelativeLayout subView=(MMRelativeLayout)mMMViewList.get(position);
	  if(subView!=null)
	  {
		  subView.removeViewGroup(MyImageButton.class.getName());
	  }
	  
	  List<NoteObj> listNote= mCore.getNoteInPage(position);
	  
	  MuPDFPageView pageView = new MuPDFPageView(mContext, mCore, new Point(subView.getWidth(),subView.getHeight()));
	  if(listNote==null||listNote.size()==0)
	  {
		  return;
	  }else{//add note imagebutton
		  
		  MMRelativeLayout mmSubView=(MMRelativeLayout)mMMViewList.get(position);
		  if(mmSubView==null)
		  {
			  mmSubView=new MMRelativeLayout(mContext);
			  mmSubView.setBackgroundColor(Color.TRANSPARENT);
			  mmSubView.setId(position);
			  mMMViewList.put(position, mmSubView);
		  }
		  
		  for(int n=0;n<listNote.size();n++)
		  {
			  NoteObj noteObj=listNote.get(n);
			  RectF  r=new RectF();
			  
			    MyImageButton button=new MyImageButton(mContext);
			    button.setImageResource(getNoteView(noteObj.colorIndex));
			    button.setBackgroundColor(Color.TRANSPARENT);
			    mmSubView.addViewGroup(false,button,noteObj.mflLeft,noteObj.mflTop,(noteObj.mflLeft+noteObj.mflWidth),(noteObj.mflTop+noteObj.mflHeight));
			    button.setUserObj(noteObj);
			    // The click hands the note stored on the button to the callback, so setCallback
			    // must have been called before any note is tapped.
			    button.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						MyImageButton button=(MyImageButton)v;
						mCallback.NoteCallBack((NoteObj)button.getUserObj());
					}
				});
		  }
		  
		  
		  if(mmSubView!=null)
		  {
			  // Re-lays out the overlay at its current size after the buttons are added.
			  mmSubView.updateLayout(mmSubView.getWidth(), mmSubView.getHeight());
		  }
	  }
  }
  
  /**
   * Maps colour numbers 1 to 6 to fixed colours; any other number gets the same colour as 1.
   */
  public int getNColor(int number)
  {
	  int nColor=0;
	  switch(number)
	  {
	  case 1:
		  nColor=Color.parseColor("#cc0000");
		  break;
	 case 2:
		 nColor=Color.parseColor("#ff6600");
		  break;
		  
	 case 3:
		 nColor=Color.parseColor("#308000");
		  break;
	 case 4:
		 nColor=Color.parseColor("#009264");
		  break;
	 case 5:
		 nColor=Color.parseColor("#0066cc");
		  break;
	 case 6:
		 nColor=Color.parseColor("#9000cc");
		  break;
	  default:
		  nColor=Color.parseColor("#cc0000");
	  }
	  return nColor;
  }
  
  /**
   * Maps colorIndex 1 to 6 to note icon drawables; any other value falls back to the style 1 icon.
   */
  public int getNoteView(int number)
  {
	  int nColor=0;
	  switch(number)
	  {
	  case 1:
		  nColor=R.drawable.style_1_icon;
		  break;
	 case 2:
		 nColor=R.drawable.style_2_icon;
		  break;
		  
	 case 3:
		 nColor=R.drawable.style_3_icon;
		  break;
	 case 4:
		 nColor=R.drawable.style_4_icon;
		  break;
	 case 5:
		 nColor=R.drawable.style_5_icon;
		  break;
	 case 6:
		 nColor=R.drawable.style_6_icon;
		  break;
	  default:
		  nColor=R.drawable.style_1_icon;
	  }
	  return nColor;
  }
  public void setMinAdapter(boolean isMin)
  {
	  this.mIsMinAdatper=isMin;
  }
  /**
   * Records the parent size, then reuses convertView when given. The overlay is built before the
   * page is set so that setPage receives it.
   */
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    
	 mParentPoint = new Point(parent.getWidth(), parent.getHeight());
	 MuPDFPageView pageView;
    
	 if (convertView == null)
	 {
		 pageView = new MuPDFPageView(mContext, mCore, new Point(parent.getWidth(),parent.getHeight()));
	 }
    else
    {
      pageView = (MuPDFPageView)convertView;
    }

	 List<NoteObj> listNote= mCore.getNoteInPage(position);
	 
	 getMMView(position);
	 
	// When the size is known, the page is set at once; otherwise the async result is cached in
	// mPageSizes and applied only if the view still shows this position.
	AsyncTask<Void, Void, PointF> sizingTask;
	
	PointF pageSize=mPageSizes.get(position);
    if (pageSize != null)
    {
    	pageView.setPage(position, pageSize,mMMViewList.get(position));
    }
    else
    {
      // Size not known yet. Show a blank view and schedule an async
      // task to find out the size. When we get the size, mutate the
      // view to show the new state.
      pageView.blank(position);
      final MuPDFPageView                   v = pageView;
      sizingTask= new AsyncTask<Void, Void, PointF>()
      {
        @Override
        protected PointF doInBackground(Void... arg0 )
        {
          return mCore.getPageSize(position);
        }

        @Override
        protected void onPostExecute(PointF result )
        {
          super.onPostExecute(result);
          // We now know the page size
          mPageSizes.put(position, result);
          // Check that this view hasn't been reused for another page since
          // we scheduled this task. If we reused the old one, then our
          // result is no longer valid and we don't know enough to display
          // the new one: simply return.
          if (v.getPage() != position)
            return;
          // Mutate the view to the new state
          v.setPage(position, result,mMMViewList.get(position));
        }
      };
      sizingTask.execute((Void)null);
    }
    
    return pageView;
  }
  
  /**
   * Destroys every video and audio player on all pages, then clears the three view arrays, so a
   * later getView rebuilds the overlays from the core.
   */
  public void onDestroy()
  {
	  if(mMMVideoViewList!=null)
	  {
		  int size=mMMVideoViewList.size();
		  for(int n=0;n<size;n++)
		  {
			  
			  int  key=mMMVideoViewList.keyAt(n);
			  List<ViewPlayer> listViewPlayer=mMMVideoViewList.get(key);
			  
			  if(listViewPlayer==null||listViewPlayer.size()==0)
				  continue;
			  
				for (int h = 0; h < listViewPlayer.size(); h++) {
					ViewPlayer myview = listViewPlayer.get(h);
					
					if(myview!=null)
						myview.onDestroy();
				}


		  }
		  mMMVideoViewList.clear();
	  }
	  
	  if(mMMAudioViewList!=null)
	  {
		  int size=mMMAudioViewList.size();
		  for(int n=0;n<size;n++)
		  {
			  int  key=mMMAudioViewList.keyAt(n);
			  List<AudioView> listViewPlayer=mMMAudioViewList.get(key);
			  
			  if(listViewPlayer==null||listViewPlayer.size()==0)
				  continue;
			  
				for (int h = 0; h < listViewPlayer.size(); h++) {
					AudioView myview =listViewPlayer.get(h);
					
					if(myview!=null)
						myview.onDestroy();
				}


		  }
		  mMMAudioViewList.clear();
	  }
	  mMMViewList.clear();
  }
  
  /**
   * Pauses every registered video player on all pages; the position argument does not narrow which
   * players are paused.
   */
  public void pauseMedia(int position)
  {
	  if(mMMVideoViewList!=null)
	  {
		  int size=mMMVideoViewList.size();
		   Boolean  isShow=false;
		  for(int n=0;n<size;n++)
		  {
			  
			  int  key=mMMVideoViewList.keyAt(n);
			  isShow=false;
			  if(position==key)
				  isShow=true;
			  List<ViewPlayer> listViewPlayer=mMMVideoViewList.get(key);
			  
			  if(listViewPlayer==null||listViewPlayer.size()==0)
				  continue;
			  
				for (int h = 0; h < listViewPlayer.size(); h++) {
					ViewPlayer myview = listViewPlayer.get(h);
					
					if(myview!=null)
						myview.pause();
				}


		  }
	  }
  }
  
  /**
   * Calls show(true) on the video and audio views of the given page and show(false) on those of
   * every other page that has an entry.
   */
  public void setShowChildView(int postion)
  {
	  if(mMMVideoViewList!=null)
	  {
		  int size=mMMVideoViewList.size();
		   Boolean  isShow=false;
		  for(int n=0;n<size;n++)
		  {
			  
			  int  key=mMMVideoViewList.keyAt(n);
			  isShow=false;
			  if(postion==key)
				  isShow=true;
			  List<ViewPlayer> listViewPlayer=mMMVideoViewList.get(key);
			  
			  if(listViewPlayer==null||listViewPlayer.size()==0)
				  continue;
			  
				for (int h = 0; h < listViewPlayer.size(); h++) {
					ViewPlayer myview = listViewPlayer.get(h);
					
					if(myview!=null)
						myview.show(isShow);
				}


		  }
	  }
	  
	  if(mMMAudioViewList!=null)
	  {
		  int size=mMMAudioViewList.size();
		   Boolean  isShow=false;
		  for(int n=0;n<size;n++)
		  {
			  
			  int  key=mMMAudioViewList.keyAt(n);
			  isShow=false;
			  if(postion==key)
				  isShow=true;
			  List<AudioView> listViewPlayer=mMMAudioViewList.get(key);
			  
			  if(listViewPlayer==null||listViewPlayer.size()==0)
				  continue;
			  
				for (int h = 0; h < listViewPlayer.size(); h++) {
					AudioView myview= listViewPlayer.get(h);
					
					if(myview!=null)
						myview.show(isShow);
				}


		  }
	  }
  }
  
  /**
   * Implemented by the host to receive video play requests, note taps and page connection changes.
   */
  public  interface  MuPDFPageAdapterCallBack
  {
	  public void VoideCallBack(ViewPlayer playerView, boolean isLandsacpe, int position, int currentPlayer, String key,String strLocalPath,boolean isLocal);
	  public void NoteCallBack(NoteObj obj);
	  public void setConnectView(int currentPage);
  }
}
