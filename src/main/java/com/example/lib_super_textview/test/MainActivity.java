/*
 * Demo screen that inflates activity_main and fills its SuperTextView with a multi-line English
 * sample containing bracketed Chinese glosses, rendered through Html.fromHtml.
 */
package com.example.lib_super_textview.test;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;

import com.example.lib_super_textview.R;
import com.zalbevo.superview.SuperTextView;

public class MainActivity extends Activity {

        @Override
        protected void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            String srcStr = "bal warming could soon turn the global climate（气候）into a new （还） ice age, may never occur, accoay, say European scientists who last month announced a continuous record of 740,000 years of climate date(数据)obtained from the Antarctic ice.\n" +
                    "at the area wh00,000 yearr caught in each layer(层)have begun to answer questions about the climates in the past.\n" +
                    "The results show that there have been eight ";

            SuperTextView superTextView = (SuperTextView) findViewById(R.id.superTextView1);
            // HTML rendering folds plain newlines into spaces, so each \n is turned into <br>
            // first to keep the three paragraphs on separate lines.
            superTextView.setText(Html.fromHtml(srcStr.replace("\n", "<br>")));
        }

}
