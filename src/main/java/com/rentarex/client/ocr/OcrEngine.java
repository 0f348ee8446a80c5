/*
 * Runs OCR on a bitmap and turns the recognised lines into plain text with one output line per
 * visual row. recognise stores the image size, calls the shared RecognitionManager through an
 * adapter that forwards callbacks to the caller, and passes the layout on. The lines are flattened
 * from their blocks, and each line's rectangle is grown one pixel per pass until it meets a
 * neighbour or the image edge. Lines are then grouped into rows by vertical centre and ordered
 * left to right. The size fields written by recognise bound the growth, so recognise must run
 * before the expansion helpers.
 */
package com.rentarex.client.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.mitavik.mobile.ocr4.RecognitionManager;
import com.mitavik.mobile.ocr4.layout.MocrLayout;
import com.mitavik.mobile.ocr4.layout.MocrPrebuiltLayoutInfo;
import com.mitavik.mobile.ocr4.layout.MocrTextBlock;
import com.mitavik.mobile.ocr4.layout.MocrTextLine;
import com.rentarex.client.Qishi;
import com.rentarex.client.util.Log;

import java.util.LinkedList;
import java.util.List;

public class OcrEngine
{
    /**
     * The context is used only to reach the shared Qishi instance that provides the OCR manager.
     */
    public OcrEngine(Context ctx){
       mContext = ctx;
    }
    
    /**
     * bmp must be non-null, since its size is read outside the try. Any exception from getting the
     * manager, recognition or conversion yields null. The image size bounds the rect expansion.
     */
    public String recognise(Bitmap bmp, RecognitionManager.RecognitionCallback cb){
      Log.v("begin recognise");
      // Stored in fields because do_expand_horizontal and do_expand_vertical read them as the
      // right and bottom limits.
      mImageWidth = bmp.getWidth();
      mImageHeight = bmp.getHeight();
      String result = null;
		try {
         RecognitionManager recognitionManager = Qishi.instance(mContext).getOcrManager();
         Log.e("bmp width" + mImageWidth + " height: " + mImageHeight);

		   // The caller is attached only for the duration of recognizeText; afterwards the
		   // adapter's callbacks do nothing.
		   RecognitionCallbackAdapter cbBriage = new RecognitionCallbackAdapter();
		   cbBriage.setRealCallBack(cb);
		   MocrLayout mocrLayout = recognitionManager.recognizeText(bmp, cbBriage);
		   cbBriage.setRealCallBack(null);
		   Log.v("origin ocr result: "+mocrLayout.toString());
         result = mocrLayout2string(mocrLayout);
		}catch(Exception e){
		   e.printStackTrace();
		}
		return result;
    }
    /**
     * Flattens the layout in block order and then line order; lines2string processes lines in this
     * order.
     */
    private String mocrLayout2string(MocrLayout mocrLayout){
      List<MyocrTextLineWrapper> lineList = new LinkedList<MyocrTextLineWrapper>();
      List<MocrTextBlock> blocks = mocrLayout.getTextBlocks();
      for(MocrTextBlock block : blocks){
         List<MocrTextLine> ls = block.getTextLines();
         for(MocrTextLine line: ls){
            lineList.add(new MyocrTextLineWrapper(line));
         }
      }

      expand(lineList);

      return lines2string(lineList);
    }

    /**
     * Each horizontal pass moves every unstopped side by one pixel, and passes repeat until a pass
     * moves nothing; only then does vertical growth start. Horizontal growth therefore tests
     * collisions against the original line heights.
     */
    private void expand(List<MyocrTextLineWrapper> lineList)
    {
      while(true != do_expand_horizontal(lineList));
      while(true != do_expand_vertical(lineList));
    }

    /**
     * 所有Rect的Left和Right往外扩展， 直至碰到其他Rect，或画面边缘。
     * */
    private boolean do_expand_horizontal(List<MyocrTextLineWrapper> lineList)
    {
      // Stays true only if every side of every line was already stopped, which ends the loop in
      // expand.
      boolean isAllExpand = true;
      for(MyocrTextLineWrapper line1:lineList){
         if(line1.tLeft == false){
            --line1.mRect.left;
            isAllExpand = false;
            if(line1.mRect.left<=0){
               line1.tLeft = true;
            }else{
               for(MyocrTextLineWrapper line2: lineList){
                  if(line1 == line2) continue;
                  // Rect.intersects requires shared area, so touching edges do not count, and only
                  // lines whose vertical ranges overlap can block each other here. Example:
                  // A.right=105 and B.left=105 touch without intersecting; at 106 they overlap, so
                  // A.right steps back to 105 and both facing sides stop.
                  if(Rect.intersects(line1.mRect, line2.mRect)){
                     ++line1.mRect.left;
                     line1.tLeft = true;   
                     line2.tRight = true; // the other line may no longer expand toward this one
                  }
               }
            }
         }
         if(line1.tRight == false){
            ++line1.mRect.right;
            isAllExpand = false;
            // The right side stops once it reaches the image width, and the left side stops at 0.
            if(line1.mRect.right >= mImageWidth){
               line1.tRight = true;
            }else{
               for(MyocrTextLineWrapper line2: lineList){
                  if(line1 == line2) continue;
                  if(Rect.intersects(line1.mRect, line2.mRect)){
                     --line1.mRect.right;
                     line1.tRight = true;
                     line2.tLeft = true; // the other line may no longer expand toward this one
                  }
               }
            }
         }
      }
      return isAllExpand;
    }
    /**
     * 所有Rect的Top和Bottom往外扩展， 直至碰到其他Rect，或画面边缘。
     * */
    private boolean do_expand_vertical(List<MyocrTextLineWrapper> lineList)
    {
      boolean isAllExpand = true;
      for(MyocrTextLineWrapper line1:lineList){
         if(line1.tTop == false){
            --line1.mRect.top;
            isAllExpand = false;
            // Top stops at 0 and bottom at the image height, in the same way as the horizontal
            // limits.
            if(line1.mRect.top<=0){
               line1.tTop = true;
            }else{
               for(MyocrTextLineWrapper line2: lineList){
                  if(line1 == line2) continue;
                  // Same collision rule as horizontal growth, but the rectangles are now widened,
                  // so lines that were side by side block each other vertically too.
                  if(Rect.intersects(line1.mRect, line2.mRect)){
                     ++line1.mRect.top;
                     line1.tTop = true;   
                     line2.tBottom = true; // the other line may no longer expand toward this one
                  }
               }
            }
         }
         if(line1.tBottom == false){
            ++line1.mRect.bottom;
            isAllExpand = false;
            if(line1.mRect.bottom>= mImageHeight){
               line1.tBottom = true;
            }else{
               for(MyocrTextLineWrapper line2: lineList){
                  if(line1 == line2) continue;
                  if(Rect.intersects(line1.mRect, line2.mRect)){
                     --line1.mRect.bottom;
                     line1.tBottom = true;
                     line2.tTop = true; // the other line may no longer expand toward this one
                  }
               }
            }
         }
      }
      return isAllExpand;
    }

    /**
     * assume all lines did not intersects after expand
     * */
    private String lines2string(List<MyocrTextLineWrapper> lineList)
    {
      /*
       Line0: vList0: hList00
       Line1: vList1: hList10
       Line2: vList1: hList11
       Line3: vList0: hList01
       Line4: vList2: hList20
       */
      List<List<MyocrTextLineWrapper>> vList = new LinkedList<List<MyocrTextLineWrapper>>();
      // Rows in vList stay ordered top to bottom and each row stays ordered by left edge. Each row
      // is matched by its last-added line's rectangle.
      for(MyocrTextLineWrapper line: lineList){
         Rect r = line.mRect;
         int top = r.top, left= r.left, bottom = r.bottom, right = r.right;
         // The line's vertical centre decides which row it joins.
         int vline = (r.top+r.bottom) / 2;
         if(vList.size() == 0){
            List<MyocrTextLineWrapper> tmp = new LinkedList<MyocrTextLineWrapper>();
            tmp.add(line);
            vList.add(tmp);
         }else{
            for(int i=0;i<vList.size();i++){
               
               Rect r1 = vList.get(i).get(vList.get(i).size() - 1).mRect;
               Rect r2 = i+1==vList.size()? r1 : vList.get(i+1).get(vList.get(i+1).size() - 1).mRect;
               int top1 = r1.top, bottom1 = r1.bottom;
               int top2 = r2.top, bottom2 = r2.bottom;
      
               // A centre inside row i's vertical range joins that row.
               if(vline >= top1 && vline <= bottom1)
               {
                  //insert to horizontal line located in same vertical position
                  List<MyocrTextLineWrapper> hList = vList.get(i);
                  for(int j=0;j<hList.size();j++){
                     r1 = hList.get(j).mRect;
                     r2 = j+1 == hList.size()? r1 : hList.get(j+1).mRect;
                     int left1 = r1.left, right1 = r1.right;
                     int left2 = r2.left, right2 = r2.right;
                     // The line goes before the first line that starts right of it, else at the end.
                     if(left < left1){
                        hList.add(j, line);
                        break;// horizontal
                     }else if(j+1== hList.size()){
                        hList.add(line);
                        break;// horizontal
                     }
                  }
                  break;// vertical
               }else if(vline < top1 || vline > bottom1 && vline < top2
                     || i+1 == vList.size() && vline > bottom1)
               {
                  //insert to new vertical line located above the first one or between two existed vertical lines
                  List<MyocrTextLineWrapper> tmp = new LinkedList<MyocrTextLineWrapper>();
                  tmp.add(line);
                  vList.add(vline < top1 ? i : i+1, tmp);
                  break; // vertical
               }
            } 
         }
      }
      hook_fix(vList);
      // Each line's text comes from the library line's toString and is followed by a space; each
      // row ends with a newline.
      StringBuffer sb = new StringBuffer();
      for(List<MyocrTextLineWrapper> ls: vList){
         for(MyocrTextLineWrapper l: ls){
            sb.append(l.toString()+" ");
         }
         sb.append("\n");
      }
      return sb.toString();
    }
    
    /** post-processing hook for the grouped lines; currently does nothing */
    private void hook_fix(List<List<MyocrTextLineWrapper>> vList){
      for(List<MyocrTextLineWrapper> ls: vList){
         for(MyocrTextLineWrapper line: ls){
            
         }
      }
    }

    
    /**
     * Written by recognise on every call and read only by the expansion passes.
     */
    int mImageWidth;
    int mImageHeight;
    Context     mContext;
    
    /** use for recognise*/
    class RecognitionCallbackAdapter implements RecognitionManager.RecognitionCallback {
       private RecognitionManager.RecognitionCallback mRecognitionCallback;
       @Override
       public void onPrebuiltWordsInfoReady(MocrPrebuiltLayoutInfo info){
          if(mRecognitionCallback != null){
             mRecognitionCallback.onPrebuiltWordsInfoReady(info);
          }
       }
         
       @Override
       public boolean onRecognitionProgress(int progress, int warningCode) {
         return mRecognitionCallback == null? false: mRecognitionCallback.onRecognitionProgress(progress, warningCode);
       }
   
       @Override
       public void onRotationTypeDetected(RecognitionManager.RotationType rotationType){
          if(mRecognitionCallback != null){
             mRecognitionCallback.onRotationTypeDetected(rotationType);
          }
       }
       
       public void setRealCallBack(RecognitionManager.RecognitionCallback cb) {
          mRecognitionCallback = cb;
       }
    }
    
    /** wraps a text line together with its expandable rect*/
    class MyocrTextLineWrapper
    {
      private MocrTextLine mLine;
      public Rect mRect;
      public boolean tLeft = false; // means stop expand left
      public boolean tTop = false; // means stop expand top
      public boolean tRight = false; // same with above tag
      public boolean tBottom = false;
      public MyocrTextLineWrapper(MocrTextLine line){
         mLine = line;
         mRect = line.getRect(); // Mutable
      }
      @Override
      public String toString(){
         return mLine.toString();
      }
    }
}
