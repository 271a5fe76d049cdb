/*
 * Turns two bitmaps into base64 JPEG text and posts them as one form through the shared
 * HttpContentHandler. The form also carries the unique key read through DbHandler and the caller's
 * contact and threshold settings. It goes to the upload address taken from the app's string
 * resources. sendImage builds the parameter map, toBase64Jpeg encodes each picture, and the "url"
 * member of the server's JSON answer is returned.
 */
package dk.torrodex.android.motiondetectorpro.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import dk.torrodex.android.motiondetectorpro.activity.R;
import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a motion picture and its marked copy to the cloud under this phone's unique key.
 */
public class DataTransferHandler {

    private final Context mContext;
    private final HttpContentHandler mHttpContentHandler = new HttpContentHandler();

    public DataTransferHandler(Context context) {
        mContext = context;
    }

    /**
     * @return the address of the stored picture, from the server's JSON answer
     */
    public String sendImage(Bitmap image, Bitmap markedImage, String msisdn, String email, int threshold, String phoneName)
            throws IOException, JSONException {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("uniquekey", new DbHandler(mContext).getUniqueKey());
        parameters.put("msisdn", msisdn);
        parameters.put("email", email);
        parameters.put("threshold", "" + threshold);
        parameters.put("phonename", phoneName);
        parameters.put("image", toBase64Jpeg(image));
        parameters.put("imagemarked", toBase64Jpeg(markedImage));

        String response = mHttpContentHandler.sendHttpRequest(mContext.getString(R.string.url_image_upload), parameters);
        // A body that is not JSON or has no "url" member throws JSONException to the caller, for
        // example the empty string HttpContentHandler returns for an error answer without a body.
        return new JSONObject(response).getString("url");
    }

    private String toBase64Jpeg(Bitmap bitmap) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 80 of 100 is a JPEG size-versus-detail setting. NO_WRAP keeps the base64 text
        // free of line breaks inside the form value.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        return Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
    }
}
