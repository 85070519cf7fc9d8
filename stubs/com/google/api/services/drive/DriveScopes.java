// Stand-in for the Google Drive v3 client's DriveScopes (no Drive server here).
package com.google.api.services.drive;

public class DriveScopes {
    public static final String DRIVE_FILE = "https://www.googleapis.com/auth/drive.file";
}
