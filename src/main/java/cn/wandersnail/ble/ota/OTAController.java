/*
 * Wraps an OTACore and passes it the callback, the BLE Connection and start requests, and checks
 * external storage for a local update image. After destroy the core reference is null, so a later
 * setOTACallback, setConnection or startOTA throws NullPointerException.
 */
package cn.wandersnail.ble.ota;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.wandersnail.ble.Connection;

import java.io.File;

public class OTAController {
    private static final String TAG = "OTAController";

    private OTACore mOTACore;
    private Context mContext;
    private Boolean mOTAFileExists = false;
    private OTACallback mCallback;

    public OTAController(Context context){
        mContext = context;
        // The core exists from construction, so setters can forward to it before a Connection is
        // supplied.
        mOTACore = new OTACore(mContext, null);
    }
    
	public void setOTACallback(OTACallback callback) {
        mCallback = callback;
        mOTACore.setOTACallback(mCallback);
    }
 
 	public void destroy(){
 		mOTACore = null;
	}

    public void startOTA(String name){
        mOTACore.startDownload(name);
    }
    
    public void setConnection(Connection connection){
        mOTACore.setConnection(connection);
    }
    
    /**
     * Looks for update.bin through initFiles; once found, nothing resets the flag to false.
     */
    public boolean hasOTAfile(){
    	initFiles();
    	return mOTAFileExists;
    }
    
    // Ensures the download directory exists and checks for a local update image
    private void initFiles() {
        Log.i(TAG, "initFiles");
        // mkdir creates only the final directory level.
        File updatePath = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/download/holoswim");
        if (updatePath.exists() == false) {
            updatePath.mkdir();
        } else {
            Log.i(TAG, "initFiles dir ok");
        }

        // The image is looked up directly under /download, not inside the holoswim directory
        // created above.
        File updateFile = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/download/update.bin");
        if (updateFile.exists()) {
            mOTAFileExists = true;
        }
    }
}
