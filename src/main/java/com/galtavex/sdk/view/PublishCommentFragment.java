/*
 * Shows a screen for writing a comment, tagging it with one of a server-supplied list of
 * categories, and posting it. initView wires the back and publish buttons, then loadCommentTypes
 * fetches the categories and builds one tappable label per category, preselecting the first. Each
 * tap moves the selection by updating selectedTypeView and selectedTypeId, the state the publish
 * request reads. Publishing validates the trimmed text and sends it with the selected category id,
 * device model, OS release and the stored user's id. On success it shows a toast, sends a local
 * broadcast and navigates back through the hosting UserCenterActivity.
 */
package com.galtavex.sdk.view;

import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtavex.sdk.base.BaseFragment;
import com.galtavex.sdk.data.ApiResponse;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.tools.KeyboardUtils;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;
import com.galtavex.sdk.widget.KWSpreadQMUIFloatLayout;

import java.util.ArrayList;
import java.util.List;

public final class PublishCommentFragment extends BaseFragment
{
   /**
    * Holds the latest category list; it is cleared and refilled on each successful load, so
    * repeated loads do not duplicate entries.
    */
   private List<ApiResponse> commentTypes = new ArrayList<>();
   private KWSpreadQMUIFloatLayout typeLayout;
   private EditText contentEdit;
   /**
    * Category id sent with the publish request; set to the first category's code when the list
    * loads and replaced on every label tap, it stays null until a load succeeds.
    */
   String selectedTypeId;
   
   @Override
   protected final int getLayoutId()
   {
      return ResourceUtils.getLayoutId(getContext(), "kw_fragment_comment");
   }
   
   @Override
   protected final String getPageName()
   {
      return "CommentFragment";
   }
   
   @Override
   protected final void initView( View view )
   {
      // The keyboard is hidden using the edit field's window token before leaving, and the host
      // activity is cast to UserCenterActivity, so this fragment must live inside that activity.
      findViewByName(view, "back").setOnClickListener( new View. OnClickListener() {
         @Override
         public final void onClick( View view )
         {
            KeyboardUtils.hideSoftInput(contentEdit.getWindowToken(), getContext());
            
            ((UserCenterActivity) getActivity()).handleBack();
         }
      } );
      
      typeLayout = findViewByName(view, "typeLayout");
      // Both spacings are 8dp converted to pixels for the current screen density.
      typeLayout.setChildHorizontalSpacing(ResourceUtils.dp2px(getContext(), 8));
      typeLayout.setChildVerticalSpacing(ResourceUtils.dp2px(getContext(), 8));
      
      contentEdit = findViewByName(view, "content");
      
      findViewByName(view, "publish" ).setOnClickListener( new View.OnClickListener() {
         @Override
         public final void onClick( View view )
         {
            if( contentEdit.getText() != null )
            {
               // Only the trimmed text is checked, so input of only spaces counts as empty; a
               // trimmed comment of 201 characters is rejected while one of 200 is sent.
               String content = contentEdit.getText().toString().trim();
               
               if( TextUtils.isEmpty(content) )
                  ToastUtils.show(ResourceUtils. getString(getContext(), "kw_content_empty"));
               else if( content.length() > 200 )
                  ToastUtils.show(ResourceUtils. getString(getContext(), "kw_publish_comment_over"));
               else
                  getMainApi().publishComment(content,
                        selectedTypeId,
                        android.os.Build.MODEL,
                        android.os.Build.VERSION.RELEASE,
                        DataStore.getUser().getId())
                        .enqueue(PublishCommentFragment.this.getClass().getName(), new ResponseCallback<Object>(getRefreshStatus()) {
                           @Override
                           protected void onSuccess(Object o) {
                              super.onSuccess(o);
                              
                              ToastUtils.show(ResourceUtils.getString(PublishCommentFragment.this.getContext(), "kw_comment_publish_success"));
   
                              // Receivers registered with LocalBroadcastManager for this action
                              // are notified inside the app process, after which the page closes
                              // through the activity's back handling.
                              LocalBroadcastManager.getInstance(PublishCommentFragment.this.getContext()).sendBroadcast(new Intent("com.kwsdk.broadcast.refresh.comment"));
                              
                              ((UserCenterActivity) PublishCommentFragment.this.getActivity()).handleBack();
                           }
                        });
            }
            else
            {
               // A null text from the edit field is treated the same as empty input.
               ToastUtils.show(ResourceUtils. getString(getContext(), "kw_content_empty"));
            }
         }
      } );
      
      // Categories are requested only after typeLayout has been found, since the callback fills
      // that layout.
      loadCommentTypes();
      
      // The keyboard is requested for the edit field half a second after setup rather than
      // immediately.
      contentEdit.postDelayed(new Runnable() {
         @Override
         public void run() {
            // 自动弹出键盘
            KeyboardUtils.showSoftInput(contentEdit);
         }
      }, 500);
   }
   
   @Override
   protected final boolean allowEmptyView()
   {
      return false;
   }
   
   @Override
   public final void resetLoadCount()
   {
      // Resets the base load counter first, then fetches the category list again.
      super.resetLoadCount();
      
      loadCommentTypes();
   }
   
   /**
    * 加载评论分类列表
    */
   private void loadCommentTypes()
   {
      // The raw callback hands data over as Object, so it is cast to a list of ApiResponse, where
      // getMessage gives each label's text and getCode its id.
      getMainApi().getCommentTypeList().enqueue(getClass().getName(), new ResponseCallback(getDataStatus()) {
         @Override
         protected final void onSuccess( Object data )
         {
            super.onSuccess( data );
            
            List<ApiResponse> list = (List<ApiResponse>) data;
            
            commentTypes.clear();
            commentTypes.addAll(list);
            
            // Old labels are removed before rebuilding, so a reload shows each category once.
            typeLayout.removeAllViews();
            
            // 默认选择第一个评论分类
            for( int i = 0; i < commentTypes.size(); i ++ )
            {
               final ApiResponse response = commentTypes.get(i);
               
               // 评论分类
               TextView view = new TextView( PublishCommentFragment.this.getContext() );
               // Label text is '#' plus the message, so a category message "Bug" shows as "#Bug".
               view.setText("#" + response.getMessage());
               view.setTextSize( 10 );
               view.setPadding(ResourceUtils. dp2px( PublishCommentFragment.this.getContext(), 20 ),
                     ResourceUtils. dp2px( PublishCommentFragment.this.getContext(), 4 ),
                     ResourceUtils. dp2px( PublishCommentFragment.this.getContext(), 20 ),
                     ResourceUtils. dp2px( PublishCommentFragment.this.getContext(), 4 ));
               view.setBackgroundDrawable(ResourceUtils. getDrawable(PublishCommentFragment.this.getContext(), "kw_publish_comment_type_bg"));
               view.setTextColor(ResourceUtils. getColor(PublishCommentFragment.this.getContext(), "kw_comment_type_color"));
               
               ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
               // This margin is 20 raw pixels, unlike the dp-converted padding and spacings.
               lp.rightMargin = 20;
               view.setLayoutParams( lp );
               
               view.setOnClickListener( new View.OnClickListener() {
                  @Override
                  public final void onClick( View view )
                  {
                     // Deselects the previous label before selecting the tapped one, so only one
                     // label shows as selected at a time.
                     selectedTypeView.setSelected(false);
                     
                     view.setSelected(true);
                     
                     selectedTypeView = ( TextView ) view;
                     
                     selectedTypeId = response.getCode();
                  }
               } );
               
               // The first category is preselected, so a publish without any tap still sends its
               // code.
               if( i == 0 )
               {
                  // 默认选中第一个
                  view.setSelected( true );
                  
                  selectedTypeView = view;
                  
                  selectedTypeId = commentTypes.get(i).getCode();
               }
               
               typeLayout.addView( view );
            }
         }
      });
   }
   
   /**
    * 当前选择的评论分类
    */
   TextView selectedTypeView = null;
}
