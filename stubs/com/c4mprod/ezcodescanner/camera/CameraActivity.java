// Stand-in for the code scanner's camera screen (com.c4mprod.ezcodescanner.camera.CameraActivity).
// The camera is a device; this screen shows nothing and scans nothing.
package com.c4mprod.ezcodescanner.camera;

import android.app.Activity;

public class CameraActivity extends Activity {
}
