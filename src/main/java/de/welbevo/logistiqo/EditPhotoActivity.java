/*
 * Shows a photo file as the background of a touch-collecting view that draws in red. The file path
 * comes in the "filename" extra. The panel holding the view is made three quarters as tall as the
 * screen is wide, for example 810 pixels on a 1080-pixel-wide screen.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class EditPhotoActivity extends AppCompatActivity {

    private static final String TAG = "EditPhoto";
    Context               context = this;
    SingleTouchCollectEventView collectView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);

        Intent iImg = getIntent();
        Bundle b    = iImg.getExtras();
        String fileName = b.getString("filename");

        // decodeFile returns null for a missing or unreadable file, and the getHeight call below
        // then throws.
        Bitmap bitmap = BitmapFactory.decodeFile(fileName);

        Log.i(TAG, "Height"+bitmap.getHeight());

        Log.i(TAG, "Width: "+bitmap.getWidth());

        BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), bitmap);
        LinearLayout   il           = findViewById(R.id.edit_photo_panel);

        double width               = context.getResources().getDisplayMetrics().widthPixels;
        double height              = width * 0.75;
        il.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)height));
        collectView = new SingleTouchCollectEventView(this, null);
        collectView.setDrawingCacheEnabled(true);
        collectView.getPaint().setColor(Color.RED);
        // A background drawable is scaled to the view's bounds, so the photo is fitted to the
        // panel's size.
        collectView.setBackground(bmpDrawable);
        il.addView(collectView);
    }
}
