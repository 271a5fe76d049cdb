/*
 * Lists up to 40 .jpg files from an images folder on external storage in a grid, and opens a
 * tapped image in a viewer activity. When the viewer returns a delete result, the fragment drops
 * that image's entry. onCreateView creates the folder only if storage is mounted, then loadImages
 * fills two parallel lists of paths and names that share indices with the grid positions. A tap
 * passes path, name and position to the viewer, and onActivityResult uses the returned position to
 * remove the same index from both lists.
 */
package dk.torrodex.android.motiondetectorpro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import dk.torrodex.android.motiondetectorpro.activity.R;
import dk.torrodex.android.motiondetectorpro.activity.SurveillanceImagesActivity;
import dk.torrodex.android.motiondetectorpro.activity.ViewImageActivity;
import dk.torrodex.android.motiondetectorpro.adapter.GridViewAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class SurveillanceImagesDeviceFragment extends Fragment {

    private static final String TAG = SurveillanceImagesDeviceFragment.class
            .getSimpleName();

    /**
     * Only the first 40 entries in the order listFiles returns them are shown.
     */
    private static final int MAX_NO_OF_IMAGES = 40;

    File file;
    GridView grid;
    /**
     * Parallel to fileNames: index i in both lists describes the same file and matches grid
     * position i.
     */
    ArrayList<String> filePaths = new ArrayList<>();
    ArrayList<String> fileNames = new ArrayList<>();
    GridViewAdapter adapter;
    private File[] listFile;

    public static SurveillanceImagesDeviceFragment newInstance() {
        SurveillanceImagesDeviceFragment fragment = new SurveillanceImagesDeviceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SurveillanceImagesDeviceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_surveillance_device_images, container, false);

        // If storage is not mounted, file stays null and loadImages skips scanning, leaving an
        // empty grid.
        if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), "No mounted SD card",
                    Toast.LENGTH_LONG).show();
        } else {
            // The folder is the external storage root plus a relative path from resources. mkdirs
            // creates any missing parents and does nothing if the folder already exists.
            file = new File(Environment.getExternalStorageDirectory() + File.separator + getActivity().getString(R.string.path_image));
            file.mkdirs();
        }

        grid = (GridView) view.findViewById(R.id.gridview);

        loadImages();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SurveillanceImagesActivity.REQUEST_CODE_DELETE_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Only position drives the update; filename and filepath are just logged.
                String filename = data.getStringExtra("filename");
                int position = data.getIntExtra("position", -1);
                String filepath = data.getStringExtra("filepath");
                Log.e(TAG, "Result ok " + filename + " " + filepath + " " + position);

                // Removal is by index in both lists, so it relies on the lists being unchanged
                // since the viewer was launched.
                filePaths.remove(position);
                fileNames.remove(position);
                adapter.notifyDataSetChanged();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.e(TAG, "REsult cancelled");
            }
        }
    }

    public void loadImages() {
        if (file != null && file.isDirectory()) {
            // The match is case-insensitive on the suffix, so "A.JPG" is accepted but "a.jpeg" is
            // not.
            listFile = file.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.toLowerCase().endsWith(".jpg");
                }
            });

            // Fresh lists on each call keep repeated loads from duplicating entries. The adapter
            // is rebuilt below because the old one holds the old lists.
            filePaths = new ArrayList<>();
            fileNames = new ArrayList<>();

            // listFiles returns null on an I/O error, which the loop condition guards against. For
            // example, 55 matching files give 40 grid entries.
            for (int i = 0; listFile != null && i < listFile.length && i < MAX_NO_OF_IMAGES; i++) {
                filePaths.add(listFile[i].getAbsolutePath());
                fileNames.add(listFile[i].getName());
            }
        }

        adapter = new GridViewAdapter(getActivity(), filePaths, fileNames);
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener reads the filePaths and fileNames fields at click time, so it sees
                // whichever lists the last load or removal left.
                Intent i = new Intent(getActivity(), ViewImageActivity.class);
                i.putExtra("filepath", filePaths.get(position));
                i.putExtra("filename", fileNames.get(position));
                i.putExtra("position", position);
                // Starting the activity from the fragment routes the viewer's result back to this
                // fragment's onActivityResult with the same request code.
                startActivityForResult(i, SurveillanceImagesActivity.REQUEST_CODE_DELETE_IMAGE);
            }
        });
    }
}
