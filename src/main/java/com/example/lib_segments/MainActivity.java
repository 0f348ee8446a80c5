/*
 * Shows the activity_main layout, registers itself as the selection listener of its Segments view,
 * and logs each chosen menu item id at error level.
 */
package com.example.lib_segments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class MainActivity extends Activity implements Segments.SegmentsSelectChangeListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        Segments segs = (Segments) findViewById(R.id.segments1);
        // Without this registration, Segments still recolors its buttons but reports no selection
        // here.
        segs.setSegmentsSelectChangeListener(this);
    }

    @Override
    public void onSelectChange(int menuId)
    {
        Log.e("sd", "menu id: " + menuId);
    }
}
