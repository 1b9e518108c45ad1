/*
 * Formats a "days left" label in a TextView and hides it until there is a positive count. The int
 * overload builds the sentence from a string resource and hands it to the String overload, which
 * styles the whole text and highlights the day number.
 */
package com.obroro.xiaoyi.controller.monthCard.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.obroro.xiaoyi.R;

public class DayLeftHelper {
    public static class DayLeftShow{
        TextView textView;

        public DayLeftShow(TextView textView){
            this.textView=textView;
            // The view starts hidden, so nothing shows until optimize(int, int) gets days above
            // zero.
            textView.setVisibility(View.GONE);
        }
        public void optimize(String all,String days){
            // Precondition: days must occur in all, or an AssertionError is thrown before any
            // styling.
            if (!all.contains(days))
                throw new AssertionError("the field"+all+" not contain field "+days);
            SpannableString string=new SpannableString(all);
            string.setSpan(new ForegroundColorSpan(Color.BLACK),0,all.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // indexOf marks only the first match: in "Left 5 days, 5 free" with days "5", only
            // index 5 to 6 gets redSpan.
            int start=all.indexOf(days);
            int end=start+days.length();
            ForegroundColorSpan redSpan=new ForegroundColorSpan(Color.parseColor("#E25747"));
            string.setSpan(redSpan,start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
            AbsoluteSizeSpan sizeSpan=new AbsoluteSizeSpan((int)textView.getResources().getDimension(R.dimen.red_package_size));
            string.setSpan(sizeSpan,0,all.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new StyleSpan(Typeface.BOLD),0,all.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(string);
        }

        public void optimize(int resId,int days){
            if (days<=0){
                textView.setVisibility(View.GONE);
            }else {
                // The resource must take one string argument, because days is passed as a String;
                // zero or negative days skip formatting entirely.
                String rest = String.format(textView.getResources().getString(resId),String.valueOf(days));
                optimize(rest,String.valueOf(days));
                textView.setVisibility(View.VISIBLE);
            }
        }
    }
}
