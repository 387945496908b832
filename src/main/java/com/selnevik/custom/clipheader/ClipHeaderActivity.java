/*
 * Reads the picture at the intent's Uri, crops the square at its centre, scales it to the
 * requested side and shows it for confirmation. onCreate builds the crop once into the clip field,
 * and onClick later writes that field to the cache directory as a JPEG. A picture that cannot be
 * loaded ends the screen at once with RESULT_CANCELED.
 */
package com.selnevik.custom.clipheader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.chuango.ox.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Cuts the picture given as the intent's data to the square in its middle, "side_length" pixels a
 * side, and shows it. OK returns RESULT_OK with the Uri of the square's JPEG file as the data;
 * cancel (or a picture that cannot be read) returns RESULT_CANCELED.
 */
public class ClipHeaderActivity extends Activity implements View.OnClickListener {

    private Bitmap clip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selnevik_activity_clip_header);
        // clip returns null for a missing Uri, an unreadable stream or data that does not decode.
        // The side defaults to 400 when the caller sends none.
        clip = clip(getIntent().getData(), getIntent().getIntExtra("side_length", 400));
        if (clip == null) {
            setResult(RESULT_CANCELED);
            finish();
            // Returning here means the buttons never get listeners, so onClick never runs with a
            // null clip.
            return;
        }
        ((ImageView) findViewById(R.id.clip_image)).setImageBitmap(clip);
        findViewById(R.id.clip_cancel).setOnClickListener(this);
        findViewById(R.id.clip_ok).setOnClickListener(this);
    }

    private Bitmap clip(Uri uri, int side) {
        if (uri == null) {
            return null;
        }
        Bitmap picture;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            picture = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            return null;
        }
        if (picture == null) {
            return null;
        }
        // For example, a 1200x800 picture gives a size of 800, and the crop starts at (200, 0),
        // which keeps the middle 800 pixels of its width.
        int size = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - size) / 2,
                (picture.getHeight() - size) / 2, size, size);
        // The square is resized to side by side with filtering, and smaller crops are enlarged.
        return Bitmap.createScaledBitmap(square, side, side, true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clip_ok) {
            // The file name is fixed, so each OK overwrites the previous clip.
            File file = new File(getCacheDir(), "head_clip.jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
