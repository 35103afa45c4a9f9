/*
 * Ticket-style card built from an inflated layout. Its text fields are first filled from XML
 * attributes and can be changed later through setters. A field is filled and shown only when its
 * value is non-empty, so a blank attribute leaves the layout's own default for that field. The
 * right-hand text and the button text share one slot: showing the button hides the right text, and
 * setting the right text hides the button. setTicketLinearLayout switches to a separate message
 * block and hides the title and the three content fields.
 */
package com.dalvanix.lhm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalvanix.lhm.R;

public class CommonTicketView extends ConstraintLayout {

    private TextView titleTextView;
    private TextView tv_content1;
    private TextView tv_bold_content;
    private TextView tv_content2;
    private TextView tv_right_content;
    private TextView tv_button_content;
   private TextView tv_effective;
    private LinearLayout ticketLinearLayout;


    public CommonTicketView(Context context) {
        this(context,null);
    }

    public CommonTicketView(Context context, AttributeSet attrs) {
        this(context, attrs,0);

    }

    public CommonTicketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
       View rootView =  LayoutInflater.from(context).inflate(R.layout.layout_common_ticket,this);

        titleTextView = rootView.findViewById(R.id.tv_title);

        tv_content1 = rootView.findViewById(R.id.tv_content1);
        tv_bold_content = rootView.findViewById(R.id.tv_bold_content);
        tv_content2 = rootView.findViewById(R.id.tv_content2);
        tv_right_content = rootView.findViewById(R.id.tv_right_content);
        tv_button_content = rootView.findViewById(R.id.tv_button_content);
        tv_effective = rootView.findViewById(R.id.tv_effective);
        ticketLinearLayout = rootView.findViewById(R.id.ll_ticket_msg);
        // Attributes are read by their index within the CommonTicketView styleable, so each index
        // must match that styleable's entry order; here the title comes from index 5 and the bold
        // text from index 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTicketView);

        String title =  typedArray.getString(5);
        String content1 =  typedArray.getString(2);
        String content2 =  typedArray.getString(3);
        String rightContent =  typedArray.getString(4);
        String buttonContent =  typedArray.getString(1);
        String text =  typedArray.getString(0);

        // An empty or missing attribute neither sets text nor changes visibility.
        if (!TextUtils.isEmpty(title)){
            titleTextView.setText(title);
            titleTextView.setVisibility(VISIBLE);
        }
        if (!TextUtils.isEmpty(content1)){
            tv_content1.setText(content1);
            tv_content1.setVisibility(VISIBLE);
        }

        if (!TextUtils.isEmpty(content2)){
            tv_content2.setText(content2);
           tv_content2.setVisibility(VISIBLE);
        }
        if (!TextUtils.isEmpty(text)){
            tv_bold_content.setText(text);
            tv_bold_content.setVisibility(VISIBLE);
        }
        if (!TextUtils.isEmpty(rightContent)){
            tv_right_content.setText(rightContent);
            tv_right_content.setVisibility(VISIBLE);
        }

        // The button wins over the right-hand text: when both attributes are given, the right text
        // is set and then hidden again.
        if (!TextUtils.isEmpty(buttonContent)){
            tv_button_content.setText(buttonContent);
            tv_button_content.setVisibility(VISIBLE);
            if (tv_right_content != null){
                tv_right_content.setVisibility(GONE);
            }

        }


        // Returns the TypedArray to the framework once every value has been copied out.
        typedArray.recycle();

    }

    /**
     * Empty input is ignored, so this can show the button but never hide it; setRightGone hides
     * it.
     */
    public void setButtonText(String buttonText){
        if (tv_button_content == null){
            return;
        }
        if (TextUtils.isEmpty(buttonText)){
            return;
        }
        tv_button_content.setText(buttonText);
        tv_button_content.setVisibility(VISIBLE);
        if (tv_right_content != null){
            tv_right_content.setVisibility(GONE);
        }

    }

    /**
     * Unlike setButtonText, this changes only the text and leaves visibility as it was.
     */
    public void setBoldContent(String boldContent){
        if (tv_bold_content == null){
            return;
        }
        if (TextUtils.isEmpty(boldContent)){
            return;
        }
        tv_bold_content.setText(boldContent);
    }

    public void setTitle(String title){
        if (titleTextView == null){
            return;
        }
        if (TextUtils.isEmpty(title)){
            return;
        }
        titleTextView.setText(title);
    }

    public void setLeftContent(String content){
        if (tv_content1 == null){
            return;
        }
        if (TextUtils.isEmpty(content)){
            return;
        }
        tv_content1.setText(content);
    }
    /**
     * Unlike the other setters, empty content hides the second content field instead of being
     * ignored.
     */
    public void setLeftsContent(String content){
        if (tv_content2 != null && !TextUtils.isEmpty(content)){
            tv_content2.setText(content);
        }else {
            tv_content2.setVisibility(GONE);
        }
    }
    /**
     * Shows the message block and hides the title and the three content fields; the right text and
     * the button are left as they are.
     */
    public void setTicketLinearLayout(){
        if (ticketLinearLayout != null){
            ticketLinearLayout.setVisibility(VISIBLE);
        }
        if (titleTextView != null){
            titleTextView.setVisibility(GONE);
        }
        if (tv_content1 != null){
            tv_content1.setVisibility(GONE);
        }
        if (tv_bold_content != null){
            tv_bold_content.setVisibility(GONE);
        }
        if (tv_content2 != null) {
            tv_content2.setVisibility(GONE);
        }
    }
    /**
     * Non-empty text hides the button, but the right field's own visibility is not changed here,
     * so the text shows only if that field is already visible.
     */
    public void setRightContent(String rightContent){
        if (tv_right_content == null){
            return;
        }
        if (TextUtils.isEmpty(rightContent)){
            return;
        }
        tv_right_content.setText(rightContent);
        if (tv_button_content != null){
            tv_button_content.setVisibility(GONE);
        }
    }

    /**
     * Hides both parts of the shared right-hand slot.
     */
    public void setRightGone() {
        if (tv_right_content != null) {
            tv_right_content.setVisibility(GONE);
        }
        if (tv_button_content != null){
            tv_button_content.setVisibility(GONE);
        }
    }

    /**
     * GONE also removes the label's layout space, unlike INVISIBLE.
     */
    public void setEffectiveVisible(boolean isVisible) {
        if (tv_effective != null) {
            tv_effective.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }
}
