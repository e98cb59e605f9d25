// Stands in for com.mikelau:croperino's CroperinoConfig (not downloadable here): only the request
// codes the callers switch on.
package com.mikelau.croperino;

public class CroperinoConfig {
    public static final int REQUEST_TAKE_PHOTO = 1;
    public static final int REQUEST_PICK_FILE = 2;
    public static final int REQUEST_CROP_PHOTO = 3;
}
