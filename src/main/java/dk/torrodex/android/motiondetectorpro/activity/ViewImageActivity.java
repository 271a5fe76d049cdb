/*
 * Shows one stored image at full size, decoded from the file path passed in the launching intent,
 * with a caption built from the file name. The delete button removes the file, returns position,
 * path and name to the caller as a RESULT_OK result, and then finishes. If the file is missing or
 * cannot be deleted, nothing is returned and the screen stays open.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dk.torrodex.android.motiondetectorpro.util.Util;

import java.io.File;

/**
 * Activity responsible for holding a local fulls size image.
 */
public class ViewImageActivity extends BaseActivity {

    /**
     * These defaults last only until onCreate copies the intent extras into them.
     */
    private String mFilePath = "";
    private int mPosition = -1;
    private String mFileName = "";
    private ImageView mImageview;
    private TextView mText;
    private Button mDeleteImageButton;
    private Toolbar mToolBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        //Setup navigation
        onCreateNavigationAndToolbar(true);
        //Setup toolbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar.setTitle("Surveillance images");
        //Setup navigation
        onCreateNavigationAndToolbar(false);
        //GUI
        mDeleteImageButton = (Button) findViewById(R.id.deleteImageButton);
        mDeleteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads mFilePath when it is clicked, not when it is registered, so
                // it sees the path that onCreate assigns further down.
                if(deleteImage(mFilePath)){
                    Intent mIntent = new Intent();
                    // Echoes back the values received so the caller can tell which list entry to
                    // remove.
                    mIntent.putExtra("position", mPosition);
                    mIntent.putExtra("filepath", mFilePath);
                    mIntent.putExtra("filename", mFileName);
                    setResult(RESULT_OK, mIntent);
                    finish();
                    showToast("Image deleted");
                }
            }
        });
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        // Assumes the intent carries extras; a missing position reads as 0 from Bundle.getInt.
        mPosition = extras.getInt ("position");
        String filePath = i.getStringExtra("filepath");
        String fileName = i.getStringExtra("filename");
        mText = (TextView) findViewById(R.id.imagetext);
        // The caption comes from the file name, which Util turns into a number and then into a
        // readable date.
        mText.setText(Util.convertToReadableDate(Util.convertFileNameToLong(fileName)));
        mImageview = (ImageView) findViewById(R.id.full_image_view);
        // decodeFile returns null for a missing or unreadable file, which leaves the ImageView
        // empty.
        Bitmap bm = BitmapFactory.decodeFile(filePath);
        mFilePath = filePath;
        mFileName = fileName;
        mImageview.setImageBitmap(bm);
    }

    /**
     * Returns true only when the file exists and File.delete succeeds, so the caller sets a result
     * only for a real deletion.
     */
    private boolean deleteImage(String filePath){
        File file = new File(filePath);
        if(file.exists()){
            if(file.delete()){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        syncNavigationAndToolbar();
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return R.id.menuSurveillanceImages;
    }

    @Override
    protected String getToolbarTitle() {
        return "Surveillance images";
    }

}
