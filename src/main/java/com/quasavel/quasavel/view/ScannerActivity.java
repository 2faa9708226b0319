package com.quasavel.quasavel.view;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR code scanner that the login screen opens (portrait, declared in the manifest).
 */
public class ScannerActivity extends CaptureActivity {
}
