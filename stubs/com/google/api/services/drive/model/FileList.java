// Stand-in for the Google Drive v3 client's model.FileList (no Drive server here).
package com.google.api.services.drive.model;

import java.util.List;

public class FileList {
    private List<File> files;

    public List<File> getFiles() { return files; }
    public FileList setFiles(List<File> files) { this.files = files; return this; }
}
