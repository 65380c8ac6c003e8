// Stand-in for the camera barcode scanner (a device): a plain Activity that MainActivity starts.
package com.google.android.gms.samples.vision.barcodereader

import android.app.Activity

/**
 * Empty: unlike the sample, it shows no camera and returns no barcode.
 */
class BarcodeCaptureActivity : Activity()
